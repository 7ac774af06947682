/*
 * Holds one notification: its image URL, description, type, id and title as strings, and its
 * creation time as a long. Every field is set and read through plain accessors with no checks, so
 * strings start null and the time starts at 0.
 */
package com.company.qbucks.models;

public class UserNotifications {

    private String imageUrl;
    private String notificationDescription;
    private String notificationType;
    private String notificationId;
    private String notificationTitle;
    /**
     * Unlike the other fields this is a number, not text; it stays 0 until setCreatedDateAndTime
     * runs.
     */
    private long createdDateAndTime;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public void setNotificationDescription(String notificationDescription) {
        this.notificationDescription = notificationDescription;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public long getCreatedDateAndTime() {
        return createdDateAndTime;
    }

    public void setCreatedDateAndTime(long createdDateAndTime) {
        this.createdDateAndTime = createdDateAndTime;
    }
}
