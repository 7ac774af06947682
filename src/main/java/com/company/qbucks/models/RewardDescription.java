/*
 * Holds one reward's text content, written and read through its accessors.
 */
package com.company.qbucks.models;

public class RewardDescription {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
