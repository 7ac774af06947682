/*
 * Pairs a campaign type number with its display text.
 */
package com.company.qbucks.models;

public class CampaignsTypFilerModel {
    private Integer campaignType;
    private String campaignText;

    /**
     * The boxed field is unboxed here, so it must be set first; reading a null throws
     * NullPointerException.
     */
    public int getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(int campaignType) {
        this.campaignType = campaignType;
    }

    public String getCampaignText() {
        return campaignText;
    }

    public void setCampaignText(String campaignText) {
        this.campaignText = campaignText;
    }
}
