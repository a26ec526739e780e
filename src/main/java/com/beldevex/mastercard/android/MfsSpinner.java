/*
 * Adds nothing to the platform spinner beyond the constructor layouts need; its exact type is what
 * the screens look for.
 */
package com.beldevex.mastercard.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The expiry month and year picker the SDK screens require; item 0 is the prompt.
 */
public class MfsSpinner extends Spinner {

    public MfsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
