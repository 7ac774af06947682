/*
 * Holds one quiz question: its id, its text, the live and offline points as strings, a start and
 * end time as longs, and its answer options. Values are filled one by one through setters, and the
 * live and offline points can only be set, not read back.
 */
package com.company.qbucks.models;

import java.util.ArrayList;

public class Question {

    private long id;
    private String question;
    private String livePoints;
    private String offlinePoints;
    private long startTime;
    private long endTime;
    private ArrayList<Answers> answers;

    public long getId() {
        return id;
    }

    /**
     * The setter is named setQuestionId while the getter is getId; both use the same field.
     */
    public void setQuestionId(long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setLivePoints(String livePoints) {
        this.livePoints = livePoints;
    }

    public void setOfflinePoints(String offlinePoints) {
        this.offlinePoints = offlinePoints;
    }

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

    public ArrayList<Answers> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answers> answers) {
        this.answers = answers;
    }
}
