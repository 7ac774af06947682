/*
 * Carries one reward offer's details as a bean of String fields, filled through setters after the
 * implicit no-argument constructor leaves them all null. Values that read as numbers, dates or
 * flags, such as redeemPointsRequired, couponsAvailable, validityDate and isUserEmailVerified, are
 * held as text, so any parsing, comparison or arithmetic falls to callers.
 */
package com.company.qbucks.models;

public class RewardsDetails {
    private String rewardId;
    private String rewardCompName;
    private String photo;
    private String redeemPointsRequired;
    private String validityDate;
    private String totalRedeemed;
    private String couponsAvailable;
    private String rewardType;
    /**
     * A String, not a boolean, so checks must compare text and also allow for null.
     */
    private String isUserEmailVerified;
    public String getIsUserEmailVerified() {
        return isUserEmailVerified;
    }

    public void setIsUserEmailVerified(String isUserEmailVerified) {
        this.isUserEmailVerified = isUserEmailVerified;
    }




    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getCouponsAvailable() {
        return couponsAvailable;
    }

    public void setCouponsAvailable(String couponsAvailable) {
        this.couponsAvailable = couponsAvailable;
    }

    public String getTotalRedeemed() {
        return totalRedeemed;
    }

    public void setTotalRedeemed(String totalRedeemed) {
        this.totalRedeemed = totalRedeemed;
    }

    public String getRewardId() {

        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardCompName() {
        return rewardCompName;
    }

    public void setRewardCompName(String rewardCompName) {
        this.rewardCompName = rewardCompName;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRedeemPointsRequired() {
        return redeemPointsRequired;
    }

    public void setRedeemPointsRequired(String redeemPointsRequired) {
        this.redeemPointsRequired = redeemPointsRequired;
    }

    /**
     * Although expiresIn is declared at the end of the class, it is an ordinary field like the
     * rest. It is kept separately from validityDate, and this class derives neither one from the
     * other.
     */
    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    private String expiresIn;

}
