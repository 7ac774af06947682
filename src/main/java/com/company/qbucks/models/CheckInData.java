/*
 * Carries one check-in entry with points, redeem time and earned type, all held as unparsed
 * strings. It has the same text fields as BonusData but no id or status.
 */
package com.company.qbucks.models;

public class CheckInData {
    private String earnedPoints;
    private String redeemTime;
    private String bonusEarnedType;

    /**
     * Assigns the arguments by position, so swapping two of the String arguments still compiles.
     */
    public CheckInData(String earnedPoints, String redeemTime, String bonusEarnedType) {
        this.earnedPoints = earnedPoints;
        this.redeemTime = redeemTime;
        this.bonusEarnedType = bonusEarnedType;
    }

    /**
     * Leaves all three fields null so setters can fill them.
     */
    public CheckInData() {
    }

    public String getEarnedPoints() {
        return earnedPoints;
    }

    public void setEarnedPoints(String earnedPoints) {
        this.earnedPoints = earnedPoints;
    }

    public String getRedeemTime() {
        return redeemTime;
    }

    public void setRedeemTime(String redeemTime) {
        this.redeemTime = redeemTime;
    }

    public String getBonusEarnedType() {
        return bonusEarnedType;
    }

    public void setBonusEarnedType(String bonusEarnedType) {
        this.bonusEarnedType = bonusEarnedType;
    }



}
