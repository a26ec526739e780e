/*
 * Stateless screen helpers. They convert dp and sp to pixels with the context's display metrics
 * and read the screen width. They build snackbars that the caller must show, and show toasts at
 * once, mapping a millisecond duration onto Toast's two lengths.
 */
package com.torlezo.utility;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Screen helpers: unit conversion, screen size, snackbars and toasts.
 */
public final class UI {

    private UI() {
    }

    public static int dpToPx(int dp, Context context) {
        // applyDimension multiplies by the display density, and Math.round rounds half up. At
        // density 1.5, 3 dp is 4.5, which becomes 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(int sp, Context context) {
        // sp also scales with the user's font size setting, so the same number can give more
        // pixels here than in dpToPx.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The duration is in milliseconds, or one of the Snackbar LENGTH_ constants. The caller shows
     * the returned snackbar.
     */
    public static Snackbar snackbar(View anchor, String text, int duration) {
        return Snackbar.make(anchor, text, duration);
    }

    public static Snackbar snackbar(View anchor, String text, String actionText, View.OnClickListener listener, int duration) {
        return Snackbar.make(anchor, text, duration).setAction(actionText, listener);
    }

    public static void toast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, toToastLength(duration)).show();
    }

    public static void toast(Context context, String message, int duration) {
        Toast.makeText(context, message, toToastLength(duration)).show();
    }

    /**
     * Toast knows only a short (2 s) and a long (3.5 s) length, so a duration in milliseconds
     * longer than the short one becomes long.
     */
    private static int toToastLength(int duration) {
        // 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG. The Snackbar LENGTH_ constants are
        // zero or negative, so passing one here always gives the short toast.
        return duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
