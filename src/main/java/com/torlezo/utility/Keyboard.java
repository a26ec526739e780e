/*
 * Hides or shows the soft keyboard through InputMethodManager. hide needs an Activity because the
 * keyboard is closed by window token. show focuses the given view first, so the keyboard has a
 * target to type into.
 */
package com.torlezo.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class Keyboard {

    private Keyboard() {
    }

    /**
     * The context must be an Activity; the keyboard of its focused view (or window) is hidden.
     */
    public static void hide(Context context) {
        // Any other context, such as an application context, has no window, so the call does
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still carries the window's token, so the keyboard
        // can be hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void show(Context context, View view) {
        // Focus is requested first because showSoftInput acts on the view that has input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
