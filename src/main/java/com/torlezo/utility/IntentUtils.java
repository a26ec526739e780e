/*
 * Builds intents that open the phone dialer to place a call and the system settings page for this
 * app.
 */
package com.torlezo.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents to other apps: a phone call and this app's system settings page.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Calls the number at once, so the caller must hold the CALL_PHONE permission.
     */
    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_CALL dials without showing the dialer first; the number is placed after "tel:" as
        // given.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // If the call or the missing permission fails, the exception from startActivity reaches
        // the caller.
        context.startActivity(intent);
    }

    /**
     * Opens this app's details page in the system settings. The return arrives in the
     * activity's onActivityResult with the given request code.
     */
    public static void startAppDetailsSettings(Activity activity, int requestCode) {
        // Identifies this app by its package name in a package: URI, which the settings page needs
        // to pick the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
