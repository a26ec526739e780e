/*
 * Tests customer 1's reservation screens under Robolectric with native graphics, against a local
 * backend started for each test, while setUp stores customer 1 so that the app starts logged in.
 * Rides are booked, started and completed directly on the backend through Bookings and
 * BackendServer. The app is then started the way a user starts it, through SplashActivity into
 * MainActivity, so that its own requests fetch those rides. Intents are taken from the shadows and
 * started by hand with Phone.setup, which lets each test check the extras passed between screens.
 * Two tests hold the lock on backend.state to delay the backend's answers and check what the app
 * does while a request is still pending.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.content.model.Place;
import com.torlezo.network.model.Reservation;
import com.torlezo.service.PushNotificationService;
import com.torlezo.ui.dialog.NotificationDialog;
import com.torlezo.ui.fragment.TrackingMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Bookings;

/**
 * Customer 1's reservations after booking: the list with cancel, call, repeat and rate; following
 * the driver until the ride ends; pushes in the foreground and a tapped notification, which ends
 * with the ride's rating stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReservationJobsTest {

    /**
     * Used as an offset from now: now + 2 * DAY books a ride in the future and now - DAY places a
     * completed ride yesterday.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = Phone.startBackend(0);
        // Stored before any activity starts, so SplashActivity loads this customer.
        Preference.getInstance(app).setCustomerId(1);
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
    }

    @Test
    public void reservationsListShowsTheBookedRideAndCancelsIt() {
        // Booked two days ahead, so the ride lies in the future and can still be canceled.
        int booked = Bookings.book(backend, 1, "pl-taksim", "pl-ist", new Date(System.currentTimeMillis() + 2 * DAY));
        // The completed ride adds a second group to the list and gives the rate button something
        // to open.
        int past = completedRide();
        MainActivity main = startMain().get();
        View activeReservationButton = main.findViewById(R.id.ibActiveReservation);
        // The button turns visible once MainActivity has the reservations from the backend.
        Phone.waitFor("the active reservation button", () -> activeReservationButton.getVisibility() == View.VISIBLE);

        activeReservationButton.performClick();
        // getNextStartedActivity consumes the intent, and Phone.setup then starts
        // ReservationsActivity with that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(booked, ((Reservation) intent.getSerializableExtra(ReservationsActivity.EXTRA_SELECTED_RESERVATION)).getReservationId());
        ReservationsActivity reservations = Phone.setup(ReservationsActivity.class, intent).get();
        ExpandableListView list = reservations.findViewById(R.id.expListView);
        // Waiting on the cancel row rather than on the adapter means the expanded group's child
        // row is built as well.
        Phone.waitFor("the booked ride's row", () -> reservations.findViewById(R.id.llCancelButton) != null);
        // Two groups: the upcoming ride and yesterday's completed one.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Group 0 is the reservation passed as the selected extra, opened on arrival.
        assertTrue(list.isGroupExpanded(0));

        // The permission is granted first so the tap starts ACTION_CALL directly; the denied path
        // is covered by the last test.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        reservations.findViewById(R.id.llCallCenterButton).performClick();
        Intent call = shadowOf(reservations).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + reservations.getString(R.string.call_center_number), call.getDataString());

        reservations.findViewById(R.id.llRepeatButton).performClick();
        Intent repeat = shadowOf(reservations).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals("Taksim Square", ((Place) repeat.getSerializableExtra(MainActivity.EXTRA_SOURCE_PLACE)).getDisplayName());
        assertEquals("Istanbul Airport", ((Place) repeat.getSerializableExtra(MainActivity.EXTRA_DESTINATION_PLACE)).getDisplayName());

        // The positive button of the confirmation dialog sends the cancel request; the list then
        // reloads with a single group.
        reservations.findViewById(R.id.llCancelButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor("the list without the canceled ride", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertTrue(backend.reservation(booked).canceled);
        assertEquals(reservations.getString(R.string.reservations_activity_reservation_canceled_toast_message), ShadowToast.getTextOfLatestToast());

        // The remaining group is expanded by hand before its rate button is looked up.
        list.expandGroup(0);
        Phone.waitFor("the past ride's row", () -> reservations.findViewById(R.id.llRateButton) != null);
        reservations.findViewById(R.id.llRateButton).performClick();
        Intent rate = shadowOf(reservations).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(past, ((Reservation) rate.getSerializableExtra(RatingActivity.EXTRA_RESERVATION)).getReservationId());
    }

    @Test
    public void selectedReservationOpensInTheListsOrderNotTheServers() {
        ArrayList<Reservation> reservations = new ArrayList<>();
        // Reservations are built from JSON holding only the fields this screen needs: ride 7
        // marked as past and ride 8 with no IsPast.
        reservations.add(new Gson().fromJson("{\"ReservationId\":7,\"IsPast\":true}", Reservation.class));
        Reservation active = new Gson().fromJson("{\"ReservationId\":8}", Reservation.class);
        reservations.add(active);
        Intent intent = new Intent(app, ReservationsActivity.class)
                .putExtra(ReservationsActivity.EXTRA_RESERVATIONS, reservations)
                .putExtra(ReservationsActivity.EXTRA_SELECTED_RESERVATION, active);

        ExpandableListView list = Phone.setup(ReservationsActivity.class, intent).get().findViewById(R.id.expListView);
        // Waiting for either group means a wrong choice fails on the assertion below rather than
        // timing out.
        Phone.waitFor("a group to open", () -> list.isGroupExpanded(0) || list.isGroupExpanded(1));

        // Ride 8 is second in the extra list, yet group 0 is the one expected to be open.
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void trackingFollowsTheCarAndOpensRatingWhenTheRideEnds() throws Exception {
        // Booked one hour ahead and then started on the backend, so MainActivity shows the
        // driver-on-road button.
        int booked = Bookings.book(backend, 1, "pl-taksim", "pl-ist", new Date(System.currentTimeMillis() + 3600 * 1000L));
        backend.startRide(booked);
        MainActivity main = startMain().get();
        View driverOnRoadButton = main.findViewById(R.id.flDriverOnRoadButton);
        Phone.waitFor("the driver-on-road button", () -> driverOnRoadButton.getVisibility() == View.VISIBLE);

        driverOnRoadButton.performClick();
        // The controller is kept so the finally block can end the activity's lifecycle.
        ActivityController<TrackingActivity> controller = Phone.setup(TrackingActivity.class, shadowOf(main).getNextStartedActivity());
        TrackingActivity tracking = controller.get();
        assertEquals(backend.reservation(booked).driver.get("DriverName").getAsString(), ((TextView) tracking.findViewById(R.id.tvName)).getText().toString());
        tracking.findViewById(R.id.fabCall).performClick();
        assertEquals("tel:" + backend.reservation(booked).driver.get("DriverPhone").getAsString(), shadowOf(tracking).getNextStartedActivity().getDataString());
        // The finally block pauses, stops and destroys the activity even when an assertion fails.
        try {
            // The camera fits these markers: the user's and the car's.
            List<MarkerOptions> markers = cameraMarkers(tracking);
            // markers is the fragment's own list read through reflection, so each poll sees the
            // changes the activity makes to it.
            waitLong("the car on the map", () -> markers.size() == 2);
            // Index 0 holds the user's marker at fixed coordinates; index 1 holds the car.
            assertEquals(new LatLng(41.0370, 28.9851), markers.get(0).getPosition());
            LatLng first = markers.get(1).getPosition();
            // The last marker is compared with the car's first position; the size check after it
            // shows that the car was moved rather than a marker added.
            waitLong("the car to move", () -> !markers.get(markers.size() - 1).getPosition().equals(first));
            assertEquals(2, markers.size());
            // The car marker must match the car's current coordinates on the backend.
            assertEquals(new LatLng(backend.reservation(booked).carLat, backend.reservation(booked).carLng), markers.get(1).getPosition());

            // Completing the ride on the backend is what the tracking screen must notice, after
            // which it finishes and starts RatingActivity.
            backend.completeRide(booked);
            waitLong("the rating screen", tracking::isFinishing);
            Intent rating = shadowOf(tracking).getNextStartedActivity();
            assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
            assertTrue(((Reservation) rating.getSerializableExtra(RatingActivity.EXTRA_RESERVATION)).isCompleted());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void pushInTheForegroundShowsTheDialogAndTheBadgeAndTheNewTokenReachesTheBackend() {
        int booked = Bookings.book(backend, 1, "pl-taksim", "pl-ist", new Date(System.currentTimeMillis() + 2 * DAY));
        MainActivity main = startMain().get();
        // The service is created by Robolectric, and its callbacks are then called directly, the
        // way the messaging library would call them.
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);

        // The wait needs both the backend's record of the token for customer 1 and the stored sent
        // flag, since the flag may be set after the request succeeds.
        service.onNewToken("push-token-1");
        Phone.waitFor("the token at the backend", () -> "push-token-1".equals(backend.state.pushTokens.get(1))
                && Preference.getInstance(app).isPushTokenSentToServer());

        // PnType 1 with badge 2 arrives while MainActivity is in the foreground.
        service.onMessageReceived(push(1, booked, 2, "Your driver has been assigned."));
        Phone.waitFor("the notification dialog", () -> Booking.dialog(main, NotificationDialog.class) != null);
        TextView badge = main.findViewById(R.id.tvActiveReservationsCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the message's Badge field as text, and the same number is stored in
        // Preference.
        assertEquals("2", badge.getText().toString());
        assertEquals(2, Preference.getInstance(app).getBadgeCount());
        View dialogView = Booking.dialog(main, NotificationDialog.class).getView();
        assertEquals("Your driver has been assigned.", ((TextView) dialogView.findViewById(R.id.tvMessage)).getText().toString());

        dialogView.findViewById(R.id.btnShow).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservationsActivity.class.getName(), show.getComponent().getClassName());
        // The default of -1 keeps a missing extra from matching a real reservation id.
        assertEquals(booked, show.getIntExtra(ReservationsActivity.EXTRA_RESERVATION_ID, -1));
    }

    @Test
    public void tappedNotificationOfACompletedRideOpensItsRatingWhichIsStored() {
        int past = completedRide();
        // Pausing and stopping MainActivity puts the app in the background before the push
        // arrives.
        startMain().pause().stop();
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);

        // PnType 3 with badge 0 for the completed ride.
        service.onMessageReceived(push(3, past, 0, "How was your ride?"));
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the notification id that the test expects the service to post under.
        android.app.Notification posted = shadowOf(notifications).getNotification(93874);
        assertNotNull(posted);

        // The saved intent inside the content PendingIntent is what a tap would deliver, and
        // SplashActivity routes it on.
        SplashActivity splash = Phone.setup(SplashActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).get();
        Phone.waitFor("the splash to finish", splash::isFinishing);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());
        RatingActivity rating = Phone.setup(RatingActivity.class, intent).get();
        TextView source = rating.findViewById(R.id.tvSource);
        // contentEquals compares against the CharSequence directly, without calling toString.
        Phone.waitFor("the ride on the rating screen", () -> "Taksim Square".contentEquals(source.getText()));

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.etComment)).setText(" Kind driver ");
        // The comment is stored trimmed: " Kind driver " becomes "Kind driver".
        rating.findViewById(R.id.btnSend).performClick();
        Phone.waitFor("the rating to be stored", rating::isFinishing);
        assertEquals(4, backend.reservation(past).rate);
        assertEquals("Kind driver", backend.reservation(past).comment);
        assertEquals(MainActivity.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
    }

    /** A ride of customer 1 from Taksim to the airport that took place yesterday. */
    private int completedRide() {
        // Booked for yesterday, then started and completed on the backend in that order.
        int id = Bookings.book(backend, 1, "pl-taksim", "pl-ist", new Date(System.currentTimeMillis() - DAY));
        backend.startRide(id);
        backend.completeRide(id);
        return id;
    }

    /** The app from its launcher icon to MainActivity, with customer 1 stored. */
    private static ActivityController<MainActivity> startMain() {
        // A null intent stands for a start from the launcher.
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        Phone.waitFor("the splash to finish", splash::isFinishing);
        // Returns the controller so callers can either pause and stop it or take the activity with
        // get().
        return Phone.setup(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** A data message as Firebase's servers deliver it. */
    private static RemoteMessage push(int pnType, int reservationId, int badge, String alert) {
        // Every data field is sent as a string, the same way a remote data message carries it.
        return new RemoteMessage.Builder("torlezo@fcm.googleapis.com")
                .addData("PnType", String.valueOf(pnType))
                .addData("ReservationId", String.valueOf(reservationId))
                .addData("Badge", String.valueOf(badge))
                .addData("Alert", alert)
                .build();
    }

    @SuppressWarnings("unchecked")
    private static List<MarkerOptions> cameraMarkers(TrackingActivity tracking) throws Exception {
        // The map fragment is added asynchronously, so the wait comes before the lookup.
        Phone.waitFor("the tracking map", () -> tracking.getSupportFragmentManager().findFragmentById(R.id.flMap) != null);
        Fragment map = tracking.getSupportFragmentManager().findFragmentById(R.id.flMap);
        // Field.get returns the fragment's own list object, so later reads see markers the
        // activity adds or moves.
        Field markers = TrackingMapFragment.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return (List<MarkerOptions>) markers.get(map);
    }

    /** Like Phone.waitFor, for the tracking timer, which runs on the real clock every 5 s. */
    private static void waitLong(String what, BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds leaves room for several 5 s ticks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the main looper 50 ms ahead and sleeps 20 ms of real time, so both
            // posted tasks and real-clock timers make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition met at the deadline
        // still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @Test
    public void listArrivingWhileTheAppIsInTheBackgroundClosesTheProgressDialog() {
        Bookings.book(backend, 1, "pl-taksim", "pl-ist", new Date(System.currentTimeMillis() + 2 * DAY));
        startMain();
        ActivityController<ReservationsActivity> controller;
        // While this thread holds backend.state the list request isn't answered, so the progress
        // dialog is showing and the activity is stopped before the lock is released.
        synchronized (backend.state) { // a slow network: the list comes after the user has left the app
            controller = Phone.setup(ReservationsActivity.class, null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            controller.pause().stop();
        }
        // This is the same progress dialog, taken outside the lock, and it is checked again after
        // the restart.
        Dialog progress = ShadowDialog.getLatestDialog();
        ExpandableListView list = controller.get().findViewById(R.id.expListView);
        // The list arrives while the activity is stopped.
        Phone.waitFor("the list", () -> list.getExpandableListAdapter().getGroupCount() == 1);

        controller.restart().resume();
        // After the restart and resume, the progress dialog must be gone.
        assertFalse(progress.isShowing());
    }

    @Test
    public void mainsReservationRequestFinishesWhileSupportIsInFront() {
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        Phone.waitFor("the splash to finish", splash::isFinishing);
        ActivityController<MainActivity> main;
        // Main's reservation request stays unanswered while SupportActivity is opened from the
        // drawer on top of it.
        synchronized (backend.state) { // the user opens Support before main's reservations have come
            main = Phone.setup(MainActivity.class, shadowOf(splash).getNextStartedActivity());
            Phone.drawerMenu(main.get()).performIdentifierAction(R.id.miSupport, 0);
            Booking.follow(main, SupportActivity.class);
        }
        // main.get() is evaluated once, so the wait polls the same MainActivity after it has gone
        // behind Support.
        Phone.waitFor("main's reservation request to finish", main.get()::isRequestsFinished);
    }

    @Test
    public void callWithThePhonePermissionDeniedForGoodOffersTheSettings() {
        ArrayList<Reservation> reservations = new ArrayList<>();
        reservations.add(new Gson().fromJson("{\"ReservationId\":8}", Reservation.class));
        Intent intent = new Intent(app, ReservationsActivity.class).putExtra(ReservationsActivity.EXTRA_RESERVATIONS, reservations)
                .putExtra(ReservationsActivity.EXTRA_SELECTED_RESERVATION, reservations.get(0));
        ReservationsActivity activity = Phone.setup(ReservationsActivity.class, intent).get();
        Phone.waitFor("the reservation's row", () -> activity.findViewById(R.id.llCallCenterButton) != null);

        activity.findViewById(R.id.llCallCenterButton).performClick();
        // CALL_PHONE isn't granted here, so the tap requests it; the request is then answered as
        // denied by calling onRequestPermissionsResult by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
