package com.company.qbucks.models;

/**
 * One message of a support enquiry; mine when the user wrote it.
 */
public class ChatMessage {

    private final String content;
    private final long time;
    private final boolean mine;

    public ChatMessage(String content, long time, boolean mine) {
        this.content = content;
        this.time = time;
        this.mine = mine;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public boolean isMine() {
        return mine;
    }
}
