/*
 * Keeps process-wide static configuration that request builders and screens read: identity and
 * locale values, purchase echoes, and host-supplied views and callbacks. Nothing is synchronised
 * except the reference counter, so the values should be in place before requests run on other
 * threads.
 */
package com.beldevex.mastercard.db;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static settings of the wallet client, set by the host before the first call, and the values
 * every request carries. The host-supplied views and extras stay null unless a host sets them.
 */
public class Utils {

    /**
     * A host action run when the direct-purchase submit button is tapped, before its checks.
     */
    public interface SubmitButtonListener {
        void onClick();
    }

    /**
     * The string settings start as "" rather than null, so they can go into requests and
     * comparisons without a null check.
     */
    private static String clientID = "";
    private static String countryCode = "";
    private static String language = "";
    private static String macroMerchantId = "";
    private static String resultUrl3D = "";
    /**
     * This one-shot flag is shared by the screens and stays set until setIsFragmentPop(false) is
     * called.
     */
    private static boolean isFragmentPop;
    /**
     * The counter is seeded with the start time in milliseconds, so a later process normally
     * starts above an earlier one. incrementAndGet hands out each value once, even across threads.
     */
    private static final AtomicLong referenceNo = new AtomicLong(System.currentTimeMillis());

    /**
     * Unlike the other strings, these two have real defaults: the SMS flag "Y" and the container
     * id name "embedded".
     */
    private static String smsNotificationFlag = "Y";
    private static String fragmentContainerLayoutName = "embedded";
    private static boolean disableFragmentClear;
    private static String amount = "";
    private static String orderNo = "";
    private static String expiryMonth = "";
    private static String expiryYear = "";
    /**
     * Unlike the string settings, the extra parameters and the last-purchase reward strings start
     * null, so readers must handle null.
     */
    private static HashMap<String, Object> additionalParameters;
    private static int lastPurchaseInstallmentCount;
    private static String lastPurchaseRewardName;
    private static String lastPurchaseRewardValue;
    private static String submitButtonName;
    private static Button submitButton;
    private static CheckBox acceptTermsCheckBox;
    private static TextView acceptTermsLink;
    private static Drawable cameraIcon;
    private static SubmitButtonListener submitButtonListener;

    public static String getClientID() {
        return clientID;
    }

    public static void setClientID(String clientID) {
        Utils.clientID = clientID;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String countryCode) {
        Utils.countryCode = countryCode;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        Utils.language = language;
    }

    public static String getMacroMerchantId() {
        return macroMerchantId;
    }

    public static void setMacroMerchantId(String macroMerchantId) {
        Utils.macroMerchantId = macroMerchantId;
    }

    /**
     * The page the 3-D Secure flow ends on when the reply names no success page.
     */
    public static String getResultUrl3D() {
        return resultUrl3D;
    }

    public static void setResultUrl3D(String resultUrl3D) {
        Utils.resultUrl3D = resultUrl3D;
    }

    /**
     * Marks the next fragment detach as a deliberate pop rather than a user cancel.
     */
    public static boolean getIsFragmentPop() {
        return isFragmentPop;
    }

    public static void setIsFragmentPop(boolean isFragmentPop) {
        Utils.isFragmentPop = isFragmentPop;
    }

    /**
     * The current time in UTC, e.g. "2024-05-01T09:30:00.000Z".
     */
    public static String getCurrentDateTimeAsUtc() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps Western digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone, the device's local time would be written beside the literal Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A new reference number for each request, increasing within the process.
     */
    public static String getReferenceNo() {
        // Example: seeded at 1700000000000, the first call returns "1700000000001" and the next
        // returns "1700000000002".
        return String.valueOf(referenceNo.incrementAndGet());
    }

    public static String getSMSNotificationFlag() {
        return smsNotificationFlag;
    }

    /**
     * The id name of the host view that holds the SDK screens.
     */
    public static String getFragmentContainerLayoutName() {
        return fragmentContainerLayoutName;
    }

    /**
     * This is false by default, so the 3-D Secure success path clears the SDK back stack.
     */
    public static boolean getDisableFragmentClear() {
        return disableFragmentClear;
    }

    public static String getAmount() {
        return amount;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static String getExpiryMonth() {
        return expiryMonth;
    }

    public static String getExpiryYear() {
        return expiryYear;
    }

    public static HashMap<String, Object> getAdditionalParameters() {
        return additionalParameters;
    }

    public static int getLastPurchaseInstallmentCount() {
        return lastPurchaseInstallmentCount;
    }

    public static String getLastPurchaseRewardName() {
        return lastPurchaseRewardName;
    }

    public static String getLastPurchaseRewardValue() {
        return lastPurchaseRewardValue;
    }

    public static String getSubmitButtonName() {
        return submitButtonName;
    }

    public static Button getSubmitButton() {
        return submitButton;
    }

    public static CheckBox getAcceptTermsCheckBox() {
        return acceptTermsCheckBox;
    }

    public static TextView getAcceptTermsLink() {
        return acceptTermsLink;
    }

    /**
     * A null icon leaves MaskedMfsIconEditText without an icon, so its taps are never treated as
     * scan requests.
     */
    public static Drawable getCameraIcon() {
        return cameraIcon;
    }

    public static SubmitButtonListener getSubmitButtonListener() {
        return submitButtonListener;
    }
}
