/*
 * Wraps the platform Base64 with NO_WRAP in both directions; decode throws
 * IllegalArgumentException on malformed input.
 */
package com.beldevex.mastercard.crypto;

import android.util.Base64;

/**
 * Standard Base64 with padding and without line breaks, so encoded values fit in one JSON string.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
