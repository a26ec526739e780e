/*
 * Writes error-level logcat entries, under a fixed tag or under one the caller gives.
 */
package com.torlezo.utility;

import android.util.Log;

/**
 * Log helper.
 */
public class L {

    private static final String TAG = "TORLEZO";

    public static void e(String message) {
        // Concatenating with "" turns a null message into the text "null".
        Log.e(TAG, "" + message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, "" + message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, "" + message, throwable);
    }
}
