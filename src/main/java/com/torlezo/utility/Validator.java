/*
 * Checks form fields against regular expressions; null always fails, and surrounding whitespace is
 * trimmed before matching.
 */
package com.torlezo.utility;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Form field checks.
 */
public final class Validator {

    /**
     * A name and a surname: two or more words of letters, which may also hold an apostrophe, a dot
     * or a hyphen.
     */
    private static final Pattern FULL_NAME = Pattern.compile("[\\p{L}'.-]+(\\s+[\\p{L}'.-]+)+");

    private Validator() {
    }

    public static boolean name(String name) {
        // matches() must cover the whole trimmed text: a first name and a surname pass, a single
        // word fails for want of a second, and any digit fails.
        return name != null && FULL_NAME.matcher(name.trim()).matches();
    }

    public static boolean email(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
