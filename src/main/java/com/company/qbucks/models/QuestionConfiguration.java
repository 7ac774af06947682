/*
 * Describes one question's timing and points as read from JSON through Gson, and orders questions
 * by id. Gson maps fields by their @SerializedName keys; @Expose matters only when the Gson
 * instance excludes fields that lack it.
 */
package com.company.qbucks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionConfiguration implements Comparable<QuestionConfiguration> {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("startTime")
    @Expose
    private long startTime;
    @SerializedName("endTime")
    @Expose
    private long endTime;
    @SerializedName("livePoints")
    @Expose
    private Integer livePoints;
    @SerializedName("showType")
    @Expose
    private Integer showType;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("offlinePoints")
    @Expose
    private Integer offlinePoints;

    public Integer getLivePoints() {
        return livePoints;
    }

    public void setLivePoints(Integer livePoints) {
        this.livePoints = livePoints;
    }

    public Integer getShowType() {
        return showType;
    }

    public void setShowType(Integer showType) {
        this.showType = showType;
    }

    public Integer getOfflinePoints() {
        return offlinePoints;
    }

    public void setOfflinePoints(Integer offlinePoints) {
        this.offlinePoints = offlinePoints;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public long getId() {
        return id;
    }

    /**
     * Takes an Integer and widens it to the long field; passing null throws NullPointerException
     * on unboxing.
     */
    public void setId(Integer id) {
        this.id = id;
    }


    public long getEndTime() {
        return endTime;
    }

    /**
     * Widens the same way as setId, so end times set through this method are limited to the int
     * range.
     */
    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isQuestionCompletedInLive() {
        return isQuestionCompletedInLive;
    }

    public void setQuestionCompletedInLive(boolean questionCompletedInLive) {
        isQuestionCompletedInLive = questionCompletedInLive;
    }

    @SerializedName("isQuestionCompletedInLive")
    @Expose
    private boolean isQuestionCompletedInLive = false;

    @Override
    public int compareTo(QuestionConfiguration o) {
        // Compares explicitly instead of subtracting, so large ids cannot overflow an int. For ids
        // 5 and 9 it returns -1, equal ids return 0, and sorting a list puts the smallest id
        // first.
        return id == o.id ? 0 : (id > o.id ? 1 : -1);
    }

}
