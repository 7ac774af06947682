/*
 * Holds one reward from a history list: its name, status, description, how-to-use text, terms, a
 * list of image strings and a list of detail maps. Every field starts null and is filled through
 * setters; the getters hand back the same list objects that were set, so changes made to them show
 * up here too.
 */
package com.company.qbucks.models;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardsHistoryModel {

    private String howToUse;
    private String description;
    private String termAndCondtions;
    private String rewardStatus;
    private String rewardName;
    private ArrayList<String> rewardImageList;
    /**
     * Each map is one detail row of string keys to string values; whoever fills the model chooses
     * the keys.
     */
    private ArrayList<HashMap<String, String>> details;

    public String getHowToUse() {
        return howToUse;
    }

    public void setHowToUse(String howToUse) {
        this.howToUse = howToUse;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTermAndCondtions() {
        return termAndCondtions;
    }

    public void setTermAndCondtions(String termAndCondtions) {
        this.termAndCondtions = termAndCondtions;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(String rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public ArrayList<String> getRewardImageList() {
        return rewardImageList;
    }

    public void setRewardImageList(ArrayList<String> rewardImageList) {
        this.rewardImageList = rewardImageList;
    }

    public ArrayList<HashMap<String, String>> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<HashMap<String, String>> details) {
        this.details = details;
    }
}
