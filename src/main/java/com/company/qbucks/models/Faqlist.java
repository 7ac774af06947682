/*
 * Holds one FAQ's id, question and answer; the id has no getter and serves only for ordering and
 * toString.
 */
package com.company.qbucks.models;

import java.util.Comparator;

/**
 * One FAQ; as a comparator it orders FAQs by id.
 */
public class Faqlist implements Comparator<Faqlist> {

    private int id;
    private String question;
    private String answer;

    public Faqlist() {
    }

    public Faqlist(int id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public int compare(Faqlist first, Faqlist second) {
        // Integer.compare cannot overflow as subtracting ids could; ids 3 and 7 give a negative
        // result, so 3 sorts first.
        return Integer.compare(first.id, second.id);
    }

    @Override
    public String toString() {
        return id + ": " + question;
    }
}
