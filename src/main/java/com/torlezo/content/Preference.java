/*
 * Thin wrapper over one private SharedPreferences file, with a getter and a setter for each key.
 * Writes use apply, so the new value is in memory at once and goes to disk in the background, and
 * a read right after a set sees it. Every instance wraps the same file, so a value set through one
 * instance is seen through any other.
 */
package com.torlezo.content;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept between launches.
 */
public class Preference {

    private static final String NAME = "torlezo";
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_BADGE_COUNT = "badgeCount";
    private static final String KEY_PUSH_TOKEN_SENT_TO_SERVER = "pushTokenSentToServer";
    private static final String KEY_MASTER_PASS_LINK_CARD_CANCELED = "masterPassLinkCardCanceled";

    private SharedPreferences mPreferences;

    private Preference(Context context) {
        // Using the application context keeps this object from holding on to an activity that was
        // passed in.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Preference getInstance(Context context) {
        // SharedPreferences are cached by the platform, so each call can wrap them anew.
        return new Preference(context);
    }

    /**
     * -1 means no customer is logged in.
     */
    public int getCustomerId() {
        // The default is returned when no id was ever stored or after removeCustomerId.
        return mPreferences.getInt(KEY_CUSTOMER_ID, -1);
    }

    public void setCustomerId(int customerId) {
        mPreferences.edit().putInt(KEY_CUSTOMER_ID, customerId).apply();
    }

    public void removeCustomerId() {
        // The key is removed rather than set to -1, and getCustomerId then falls back to its
        // default.
        mPreferences.edit().remove(KEY_CUSTOMER_ID).apply();
    }

    public int getBadgeCount() {
        // Zero when never set.
        return mPreferences.getInt(KEY_BADGE_COUNT, 0);
    }

    public void setBadgeCount(int badgeCount) {
        mPreferences.edit().putInt(KEY_BADGE_COUNT, badgeCount).apply();
    }

    public boolean isPushTokenSentToServer() {
        return mPreferences.getBoolean(KEY_PUSH_TOKEN_SENT_TO_SERVER, false);
    }

    public void setPushTokenSentToServer(boolean sent) {
        mPreferences.edit().putBoolean(KEY_PUSH_TOKEN_SENT_TO_SERVER, sent).apply();
    }

    public boolean isMasterPassLinkCardCanceled() {
        return mPreferences.getBoolean(KEY_MASTER_PASS_LINK_CARD_CANCELED, false);
    }

    public void setMasterPassLinkCardCanceled(boolean canceled) {
        mPreferences.edit().putBoolean(KEY_MASTER_PASS_LINK_CARD_CANCELED, canceled).apply();
    }
}
