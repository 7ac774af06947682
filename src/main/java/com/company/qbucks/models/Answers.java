package com.company.qbucks.models;

/**
 * One answer option. answerLabel: "" plain, "s"/"S" selected, "R" right, "W" wrong, "C" the
 * correct answer that was not chosen; points -1 until the server tells them.
 */
public class Answers {

    public String answer;
    public String answerLabel = "";
    private long answerId;
    private int points = -1;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public String getAnswerLabel() {
        return answerLabel;
    }

    public void setAnswerLabel(String answerLabel) {
        this.answerLabel = answerLabel;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
