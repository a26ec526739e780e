/*
 * Static event hooks that screens call at points in the booking flow and for some actions; each
 * turns its event name and an optional key=value detail into one message for the log. The Context
 * parameters are accepted by every method but not read.
 */
package com.torlezo.utility;

import android.content.Context;

/**
 * Records the user's steps through the booking funnel and a few actions. No analytics service is
 * used: each event goes to the log.
 */
public final class Analytics {

    /**
     * Tag under which every event message is written.
     */
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void screen(Context context, String screenName) {
        log("screen", screenName);
    }

    public static void firstStep(Context context, boolean isRoundTrip) {
        log("first_step", "round_trip=" + isRoundTrip);
    }

    public static void vehicleSelected(Context context, int selectedExtraServiceCount) {
        log("vehicle_selected", "extra_services=" + selectedExtraServiceCount);
    }

    public static void passengerInformationEntried(Context context) {
        log("passenger_information_entered", null);
    }

    public static void reservationSummaryPassed(Context context) {
        log("reservation_summary_passed", null);
    }

    public static void paymentSuccess(Context context, boolean isCorporateInvoice) {
        log("payment_success", "corporate_invoice=" + isCorporateInvoice);
    }

    public static void paymentFailed(Context context) {
        log("payment_failed", null);
    }

    public static void registerWithEmail(Context context) {
        log("register", "method=email");
    }

    public static void registerWithFacebook(Context context) {
        log("register", "method=facebook");
    }

    public static void callDriver(Context context) {
        log("call_driver", null);
    }

    public static void callCenter(Context context) {
        log("call_center", null);
    }

    public static void cancelReservation(Context context) {
        log("cancel_reservation", null);
    }

    public static void repeatReservation(Context context) {
        log("repeat_reservation", null);
    }

    /**
     * Writes the event name alone when there is no value, otherwise name, a space and the value,
     * e.g. "first_step round_trip=true".
     */
    private static void log(String event, String value) {
        L.e(TAG, value == null ? event : event + " " + value);
    }
}
