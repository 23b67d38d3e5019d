package com.zenvidex.maxcoder.extras;

/**
 * One FAQ entry. The question is a format pattern whose %d takes the entry's number.
 */
public class Faq extends ExpandableItemObject {

    private String mQuestion;
    private String mAnswer;

    public Faq(String question, String answer) {
        mQuestion = question;
        mAnswer = answer;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getAnswer() {
        return mAnswer;
    }
}
