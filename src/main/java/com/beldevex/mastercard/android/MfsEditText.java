/*
 * Adds nothing to the platform text field beyond the constructor layouts need; its exact type is
 * what matters.
 */
package com.beldevex.mastercard.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field the SDK screens require for names, PINs and CVCs; the runner checks for this
 * exact class.
 */
public class MfsEditText extends EditText {

    public MfsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
