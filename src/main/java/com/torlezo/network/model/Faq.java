/*
 * Question and answer pair read by Gson from fields of the same names and exposed read-only.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A question and its answer.
 */
public class Faq implements Serializable {

    private String Question;
    private String Answer;

    public String getQuestion() {
        return Question;
    }

    public String getAnswer() {
        return Answer;
    }
}
