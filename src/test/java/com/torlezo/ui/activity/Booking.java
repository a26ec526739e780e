/*
 * Drives the app through Robolectric the way a phone would, for the booking tests. start and
 * startLoggedIn run SplashActivity until it finishes, then set up MainActivity from the intent the
 * splash started. follow, open, close and returnTo move between ActivityControllers: they take the
 * last started intent from an activity's shadow and pause, stop or destroy the screen being left.
 * plan and post call the BackendServer over plain HTTP for a ReservationPlanResponse, which later
 * screens receive as an intent extra, and toSummary chains these steps into a full one-way
 * booking. After every lifecycle change the main looper is idled, so queued posts and callbacks
 * run before the caller reads views through text, dialog or errorMessage.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.ui.dialog.ErrorDialog;
import com.torlezo.utility.DoubleUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import backend.BackendServer;

/**
 * What the booking tests share: the app started as customer 1 (splash: token, customer, settings),
 * moving from screen to screen as the phone does, and a trip plan asked of the backend stand-in.
 */
final class Booking {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Booking() {
    }

    /** Starts the app with customer 1 stored; returns MainActivity once the splash has finished. */
    static ActivityController<MainActivity> startLoggedIn() {
        // Must run before start sets up the splash, so the stored customer id is already in the
        // preferences when the app comes up.
        Preference.getInstance(RuntimeEnvironment.getApplication()).setCustomerId(1);
        return start();
    }

    /**
     * Starts the app as the phone does, the location permission granted on an earlier run; returns
     * MainActivity once the splash has finished.
     */
    static ActivityController<MainActivity> start() {
        // Granted before the splash is created, so every permission check during startup finds
        // ACCESS_FINE_LOCATION already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> splash = Phone.setup(SplashActivity.class, null);
        // Polls until the splash has called finish(), which marks the end of its startup work.
        Phone.waitFor("the splash to finish", splash.get()::isFinishing);
        // The intent the splash started is reused for MainActivity, so MainActivity gets the same
        // extras it would get on a device.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The finished splash is fully destroyed, so only MainActivity stays alive.
        splash.pause().stop().destroy();
        ActivityController<MainActivity> main = Phone.setup(MainActivity.class, next);
        // Runs whatever MainActivity posted during setup before its controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The activity `from` started last, which must be of this class, started and resumed over it. */
    static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once, and a null means nothing was started.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no activity started from " + from.get().getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // `from` is paused and stopped but not destroyed, so it stays behind the new screen and
        // close or returnTo can restart it later.
        from.pause().stop();
        ActivityController<T> controller = Phone.setup(type, next);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts this screen over `from` with an input the test built, as `from` would. */
    static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> type, Intent intent) {
        // setClass changes the caller's intent in place to target `type`; starting it from `from`
        // queues it where follow then finds and checks it.
        from.get().startActivity(intent.setClass(from.get(), type));
        return follow(from, type);
    }

    /** Leaves `top` (back or up) for `back`, with no result. */
    static void close(ActivityController<? extends Activity> back, ActivityController<? extends Activity> top) {
        // `top` is destroyed before `back` restarts and resumes, the order a phone uses when the
        // top screen goes away.
        top.pause().stop().destroy();
        back.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the error dialog showing in the activity, or null. */
    static String errorMessage(FragmentActivity activity) {
        // Finds the last shown ErrorDialog and reads its tvMessage, or returns null when no such
        // dialog is showing.
        ErrorDialog error = dialog(activity, ErrorDialog.class);
        return error == null ? null : ((TextView) error.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Ends `top` with its result and brings `back` to the front, handing it the result as the phone does. */
    static void returnTo(ActivityController<? extends Activity> back, ActivityController<? extends Activity> top, Intent request) {
        // Kept before destruction so its result code and result intent can still be read from its
        // shadow afterward.
        Activity finished = top.get();
        top.pause().stop().destroy();
        back.restart();
        // Delivered between restart and resume, because onActivityResult comes before onResume;
        // `request` must be the intent `back` started `top` with, so the shadow can match it to
        // its request code.
        shadowOf(back.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        back.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment of this class shown last in the activity, or null. */
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Scans every fragment and keeps the last match that is added and not being removed, so a
        // dialog that is being dismissed is skipped and, when there are several, the later one in
        // the manager's list wins.
        T shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                shown = type.cast(fragment);
            }
        }
        return shown;
    }

    /** The day after tomorrow at this hour. */
    static Calendar inTwoDays(int hour) {
        // Starts from the current time, moves two days on, sets the hour and zeroes the smaller
        // fields; for example, a call at 15:42 with hour 10 gives 10:00:00.000 two days later.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * A one-way trip from Taksim across the Bosphorus to Kadıköy, through VehicleSelectionActivity
     * (the first vehicle with its first campaign and road charge, and a child seat) and
     * PassengerInformationsActivity (a passenger typed in), to ReservationSummaryActivity.
     */
    static ActivityController<ReservationSummaryActivity> toSummary(BackendServer backend, ActivityController<MainActivity> main) throws IOException {
        // The plan is fetched over HTTP first and passed as extra.reservationPlanResponse, the key
        // VehicleSelectionActivity is given in the other tests too.
        ActivityController<VehicleSelectionActivity> selection = open(main, VehicleSelectionActivity.class,
                new Intent().putExtra("extra.reservationPlanResponse", plan(backend, "pl-taksim", "pl-kadikoy", false)));
        ((ListView) selection.get().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ((ViewGroup) selection.get().findViewById(R.id.llAdditionalServicesList)).getChildAt(0).performClick();
        // Continue must start PassengerInformationsActivity, which follow asserts before setting
        // it up.
        selection.get().findViewById(R.id.btnContinue).performClick();
        ActivityController<PassengerInformationsActivity> passengers = follow(selection, PassengerInformationsActivity.class);
        Activity form = passengers.get();
        ((EditText) form.findViewById(R.id.etName)).setText("Ayse Yilmaz");
        ((EditText) form.findViewById(R.id.etPhone)).setText("5321234567");
        ((EditText) form.findViewById(R.id.etEmail)).setText("ayse@example.com");
        ((EditText) form.findViewById(R.id.etIdNumber)).setText("12345678901");
        // A gender choice and the four text fields are all set before Continue is tapped, and
        // follow then requires the summary screen to have started.
        form.findViewById(R.id.rbWoman).performClick();
        form.findViewById(R.id.btnContinue).performClick();
        return follow(passengers, ReservationSummaryActivity.class);
    }

    /**
     * A trip plan as MainActivity's RESERVATION_PLAN gets it (the body is what its Gson sends), for
     * the screens after MainActivity.
     */
    static ReservationPlanResponse plan(BackendServer backend, String sourcePlaceId, String destPlaceId, boolean roundTrip) throws IOException {
        // Both times are Dates serialized by a default Gson: departure two days ahead at 10:00,
        // and a return at 18:00 only when roundTrip is true.
        Gson gson = new Gson();
        JsonObject request = new JsonObject();
        request.addProperty("CustomerId", 1);
        request.addProperty("SourcePlaceId", sourcePlaceId);
        request.addProperty("DestPlaceId", destPlaceId);
        request.addProperty("IsRoundTrip", roundTrip);
        request.add("DepartureTime", gson.toJsonTree(inTwoDays(10).getTime()));
        if (roundTrip) {
            request.add("ReturnDepartureTime", gson.toJsonTree(inTwoDays(18).getTime()));
        }
        // The token comes straight from the backend's state, so no login request is made; post
        // sends it as a bearer Authorization header.
        String reply = post(backend.baseUrl() + "api/reservation/plan", "application/json", request.toString(), backend.state.issueToken());
        ReservationPlanResponse plan = gson.fromJson(reply, ReservationPlanResponse.class);
        // The raw reply is the assertion message, so a failing plan shows exactly what the server
        // returned.
        assertEquals(reply, false, plan.isError());
        return plan;
    }

    /** A plain HTTP POST; returns the body of the answer, or where a redirect points. */
    static String post(String url, String contentType, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // Redirects are not followed, so a 3xx answer can be returned as its Location header
        // instead of the target's body.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        if (token != null) {
            connection.setRequestProperty("Authorization", "bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Integer division sends codes 300 to 399 here; for example, 302 / 100 is 3.
        if (connection.getResponseCode() / 100 == 3) {
            return connection.getHeaderField("Location");
        }
        // Other codes read the body; for a 4xx or 5xx status HttpURLConnection.getInputStream
        // throws an IOException, which reaches the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A price as the screens show it. */
    static String price(double value) {
        // Rounds with the app's DoubleUtils and adds a space and the lira sign, so expected prices
        // compare exactly with the screens' text.
        return DoubleUtils.roundToString(value) + " ₺";
    }

    /**
     * Reads the text of a TextView under a view such as a list row; it fails with an exception if
     * the id is missing or the view is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Same as the view form, but the search starts at the activity's content.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
