/*
 * Holds one enquiry as a list row needs it: its date, subject and first message as strings, plus
 * its id and read status, also kept as strings.
 */
package com.company.qbucks.models;

public class UserEnquiryDetails {

    private String date;
    private String subject;
    private String firstMessage;
    private String enquiryId;
    private String readStatus;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public UserEnquiryDetails() {
    }

    /**
     * Sets only the date, subject and first message; the id and read status stay null until their
     * setters run.
     */
    public UserEnquiryDetails(String date, String subject, String firstMessage) {
        this.date = date;
        this.subject = subject;
        this.firstMessage = firstMessage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFirstMessage() {
        return firstMessage;
    }

    public void setFirstMessage(String firstMessage) {
        this.firstMessage = firstMessage;
    }

    public String getEnquiryId() {
        return enquiryId;
    }

    public void setEnquiryId(String enquiryId) {
        this.enquiryId = enquiryId;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
