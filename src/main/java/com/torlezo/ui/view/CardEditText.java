/*
 * Edit field for a card number that can check the number for the right length and the Luhn
 * checksum without changing the entered text.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Card number field. The text is kept exactly as typed, since callers send it as the card number.
 */
public class CardEditText extends AppCompatEditText {

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A card number is 12 to 19 digits and passes the Luhn check.
     */
    public boolean isValid() {
        // Trimming only removes outer whitespace for the check; the field's text itself is left
        // unchanged.
        String number = getText() == null ? "" : getText().toString().trim();
        // Spaces or dashes inside the number fail this pattern, as do fewer than 12 or more than
        // 19 digits.
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        // Walks from the rightmost digit and doubles every second one, so the check digit itself
        // is never doubled.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleDigit) {
                digit *= 2;
                // A doubled digit above 9 is reduced by 9, adding its two digits: 8 doubles to 16,
                // which becomes 7.
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        // The number is valid only when the summed digits are a multiple of 10.
        return sum % 10 == 0;
    }
}
