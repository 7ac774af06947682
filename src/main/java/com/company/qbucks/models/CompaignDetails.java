/*
 * Holds one campaign's display and scoring data as a mutable bean that can pass through Java
 * serialization. Objects are built either empty and filled by setters, or in one step through the
 * long positional constructor, which sets every field except campaignPrefferedLang, rewardStatus,
 * qLanguagesList and viewType. Boxed Integer fields can be null while the primitive ones default
 * to 0 or false, so callers reading points or ids should check for null. Times come in two forms,
 * expiryDate as text and startTime and endTime as long values, and none of them are parsed or
 * checked here.
 */
package com.company.qbucks.models;

import java.io.Serializable;
import java.util.List;

public class CompaignDetails implements Serializable {

    private int showAnswerType;
    private String description;
    private String language;
    private Integer availablePoints;
    private String type;
    private Integer points;
    private String expiryDate;
    /**
     * Only the no-argument path keeps this "0" default; the full constructor overwrites it with
     * whatever is passed, including null.
     */
    private String videoPlayerType = "0";
    private String serverTimeZone;
    /**
     * Stored as a byte, so an int value must be cast by the caller before it is passed to
     * setShowSkipButton.
     */
    private  byte showSkipButton;

    private String logo;
    private int showType;

    public String getCampaignPrefferedLang() {
        return campaignPrefferedLang;
    }

    public void setCampaignPrefferedLang(String campaignPrefferedLang) {
        this.campaignPrefferedLang = campaignPrefferedLang;
    }

    private Integer id;
    private Integer minimumPoints;
    private Integer mediaType;




    private Integer maximumPoints;
    private String name;
    private String channelName;
    /**
     * Read and written through getViewsCount and setViewsCount rather than through accessors named
     * after the field.
     */
    private long totalViews;
    private String mediaPath;
    private Integer numberOfQuestions;
    private String campaignStatus;

    public CompaignDetails(){

    }

    /**
     * Copies the 24 arguments by position. The parameter order differs from the field order:
     * serverTimeZone comes after mediaType, and startTime and endTime come last. Neighbouring
     * String or Integer parameters can be swapped without a compile error; for example, passing
     * language before description compiles but stores each value in the other's field.
     */
    public CompaignDetails(int showAnswerType, String description, String language, Integer availablePoints, String type, Integer points, String expiryDate, String videoPlayerType, byte showSkipButton, String logo, int showType, Integer id, Integer minimumPoints, Integer mediaType, String serverTimeZone, Integer maximumPoints, String name, String channelName, long totalViews, String mediaPath, Integer numberOfQuestions, String campaignStatus, long startTime, long endTime) {
        this.showAnswerType = showAnswerType;
        this.description = description;
        this.language = language;
        this.availablePoints = availablePoints;
        this.type = type;
        this.points = points;
        this.expiryDate = expiryDate;
        this.videoPlayerType = videoPlayerType;
        this.showSkipButton = showSkipButton;
        this.logo = logo;
        this.showType = showType;
        this.id = id;
        this.minimumPoints = minimumPoints;
        this.mediaType = mediaType;
        this.serverTimeZone = serverTimeZone;
        this.maximumPoints = maximumPoints;
        this.name = name;
        this.channelName = channelName;
        this.totalViews = totalViews;
        this.mediaPath = mediaPath;
        this.numberOfQuestions = numberOfQuestions;
        this.campaignStatus = campaignStatus;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(boolean rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    private String campaignPrefferedLang;
    /**
     * Neither constructor sets this, so it is false until setRewardStatus is called.
     */
    private boolean rewardStatus;
    /**
     * Null unless setqLanguagesList is called, because neither constructor creates a list.
     */
    private List<String> qLanguagesList;

    /**
     * Returns the stored list reference itself, so changes a caller makes through it show up in
     * this object.
     */
    public List<String> getqLanguagesList() {
        return qLanguagesList;
    }

    public void setqLanguagesList(List<String> qLanguagesList) {
        this.qLanguagesList = qLanguagesList;
    }

    public String getCampaignStatus() {
        return campaignStatus;
    }

    public void setCampaignStatus(String campaignStatus) {
        this.campaignStatus = campaignStatus;
    }

    private long startTime;
    private long endTime;

    public String getVideoPlayerType() {
        return videoPlayerType;
    }

    public void setVideoPlayerType(String videoPlayerType) {
        this.videoPlayerType = videoPlayerType;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServerTimeZone() {
        return serverTimeZone;
    }

    public void setServerTimeZone(String serverTimeZone) {
        this.serverTimeZone = serverTimeZone;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getViewsCount() {
        return totalViews;
    }

    public void setViewsCount(long totalViews) {
        this.totalViews = totalViews;
    }

    /**
     * Transient, so Java serialization skips it. After deserialization it reads 0, not 1, because
     * the field initializers of a Serializable class do not run at that point. Gson also excludes
     * transient fields by default.
     */
    private transient int viewType = 1;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Integer getMinimumPoints() {
        return minimumPoints;
    }

    public void setMinimumPoints(Integer minimumPoints) {
        this.minimumPoints = minimumPoints;
    }

    public Integer getMaximumPoints() {
        return maximumPoints;
    }

    public void setMaximumPoints(Integer maximumPoints) {
        this.maximumPoints = maximumPoints;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Returns the boxed id, which is null on an object made by the no-argument constructor until
     * setId runs.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public Integer getAvailablePoints() {
        return availablePoints;
    }

    public void setAvailablePoints(Integer availablePoints) {
        this.availablePoints = availablePoints;
    }

    public Integer getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setNumberOfQuestions(Integer numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    /**
     * Start and end are plain long values that are 0 if never set; this class fixes neither their
     * unit nor their zone.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getShowAnswerType() {
        return showAnswerType;
    }

    public void setShowAnswerType(int showAnswerType) {
        this.showAnswerType = showAnswerType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the raw byte with no mapping to a boolean, so the meaning of each value is left to
     * callers.
     */
    public byte getShowSkipButton() {
        return showSkipButton;
    }

    public void setShowSkipButton(byte showSkipButton) {
        this.showSkipButton = showSkipButton;
    }


}
