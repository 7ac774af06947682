/*
 * Holds one bonus record as a mutable bean: points, redeem time and earned type as text, plus an
 * integer id and status. The three-argument constructor fills only the text fields, so id and
 * status stay 0 until their setters run. The no-argument constructor leaves every field at its
 * default, null or 0.
 */
package com.company.qbucks.models;

public class BonusData {
    private int bonusEarnedId;

    public int getBonusStatus() {
        return bonusStatus;
    }

    public void setBonusStatus(int bonusStatus) {
        this.bonusStatus = bonusStatus;
    }

    public int getBonusEarnedId() {
        return bonusEarnedId;
    }

    public void setBonusEarnedId(int bonusEarnedId) {
        this.bonusEarnedId = bonusEarnedId;
    }

    private int bonusStatus;
    /**
     * Points are stored as a String, so any arithmetic on them needs parsing first.
     */
    private String earnedPoints;
    private String redeemTime;
    private String bonusEarnedType;

    public BonusData(String earnedPoints, String redeemTime, String bonusEarnedType) {
        this.earnedPoints = earnedPoints;
        this.redeemTime = redeemTime;
        this.bonusEarnedType = bonusEarnedType;
    }

    public BonusData() {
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
