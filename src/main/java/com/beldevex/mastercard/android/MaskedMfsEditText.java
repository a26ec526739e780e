/*
 * Extends the platform text field so that every edit ends in reportCardType. That method reduces
 * the text to digits through getRawText and compares its first digit and six-digit prefix with the
 * values last reported. Callbacks fire only on a change. Retyping the same first digit, or editing
 * past the sixth digit, therefore reports nothing.
 */
package com.beldevex.mastercard.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for card and phone numbers whose value is its digits alone, whatever spacing or
 * separators the text shows. While a number is typed it reports the first digit, the first six
 * digits and their loss to the card type callback.
 */
public class MaskedMfsEditText extends EditText {

    private ICardTypeCallback cardTypeCallback;
    /**
     * ' ' matches the value for an empty field, so no report is made until a digit appears.
     */
    private char firstChar = ' ';
    /**
     * "" means that no full six-digit prefix is currently reported.
     */
    private String first6Chars = "";

    public MaskedMfsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportCardType();
            }
        });
    }

    /**
     * The digits of the text, in order, without anything else.
     */
    public String getRawText() {
        CharSequence text = getText();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    public void setCardTypeCallback(ICardTypeCallback cardTypeCallback) {
        this.cardTypeCallback = cardTypeCallback;
    }

    private void reportCardType() {
        // Without a callback the stored digit and prefix are not updated either, so a callback set
        // later gets the current number on the next edit.
        if (cardTypeCallback == null) {
            return;
        }
        String raw = getRawText();
        char first = raw.length() > 0 ? raw.charAt(0) : ' ';
        if (first != firstChar) {
            firstChar = first;
            cardTypeCallback.getFirstChar(first);
        }
        // Any text with six or more digits yields its first six, so typing a seventh digit leaves
        // bin unchanged and reports nothing.
        String bin = raw.length() >= 6 ? raw.substring(0, 6) : "";
        if (!bin.equals(first6Chars)) {
            // Example: deleting from "5412 75" to "5412 7" gives raw "54127" and bin "", and
            // cancelInstallment is called; retyping the sixth digit reports "541275" again.
            boolean lost = bin.length() == 0;
            first6Chars = bin;
            if (lost) {
                cardTypeCallback.cancelInstallment();
            } else {
                cardTypeCallback.getFirst6Chars(bin);
            }
        }
    }
}
