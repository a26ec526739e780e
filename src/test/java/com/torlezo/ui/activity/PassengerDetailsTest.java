/*
 * Drives the passenger screen of a pick-up booking in Robolectric, with a backend started in setUp
 * and ended in tearDown through Phone. Tests that reach the screen keep its controller in the
 * passengers field, and shown reads that field to find dialog fragments, so shown only works once
 * a test has set it. The first and last tests reach the screen through vehicle selection with the
 * first additional service ticked, which makes the going-flight number field appear. The other two
 * open the screen directly with an order that carries only a trip plan. Dialog fragments are added
 * on the main looper, so helpers idle it before looking them up.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.ui.dialog.AddAndUpdatePassengerDialog;
import com.torlezo.ui.dialog.PassengerListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Passenger details on PassengerInformationsActivity for an airport pick-up: saved passengers
 * added through AddAndUpdatePassengerDialog and picked from the list, an extra passenger, the
 * flight code, and the form's checks; without a login the screen asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerDetailsTest {

    private BackendServer backend;
    /**
     * Set by withMeetAndGreet or by a test's Booking.open call; shown dereferences it, so it must
     * be set before any dialog is looked up.
     */
    private ActivityController<PassengerInformationsActivity> passengers;

    @Before
    public void setUp() {
        backend = Phone.startBackend(0);
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
    }

    @Test
    public void passengersAreValidatedSavedAndHandedOnWithTheFlightCode() throws Exception {
        // Logged in, so the screen loads saved passengers instead of sending the user to the login
        // screen as in the second test.
        ActivityController<MainActivity> main = Booking.startLoggedIn();
        PassengerInformationsActivity activity = withMeetAndGreet(main, Booking.plan(backend, "pl-ist", "pl-taksim", false), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tlGoingFlightNumber).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cvReturn).getVisibility());
        // getPassengers stays null until the saved-passenger request returns; checking the list
        // button before this would race the load.
        Phone.waitFor("the saved passengers", () -> activity.getPassengers() != null);
        // The customer has no saved passengers yet, so there is nothing to pick; after two are
        // saved the same button shows.
        assertEquals(View.GONE, activity.findViewById(R.id.ibPassengerList).getVisibility());

        activity.findViewById(R.id.btnContinue).performClick();
        // Continue on an empty form stops at the first check, the main passenger's name.
        assertEquals(activity.getString(R.string.validation_default), error(activity, R.id.etName));

        // Two passengers saved through the dialog; each new one fills the form.
        activity.findViewById(R.id.ibAddPassenger).performClick();
        AddAndUpdatePassengerDialog dialog = shown(AddAndUpdatePassengerDialog.class);
        // A six-digit phone is refused with a toast and the dialog stays open, so the same dialog
        // is filled again.
        fill(dialog.getView(), "Ayse Yilmaz", "532123", R.id.rbWoman);
        dialog.getView().findViewById(R.id.btnOk).performClick();
        assertEquals(activity.getString(R.string.validation_phone_number), ShadowToast.getTextOfLatestToast());
        fill(dialog.getView(), "Ayse Yilmaz", "5321234567", R.id.rbWoman);
        dialog.getView().findViewById(R.id.btnOk).performClick();
        // Saving goes through the backend, so the form only takes the new passenger's details once
        // the reply arrives.
        Phone.waitFor("the first passenger", () -> "Ayse Yilmaz".equals(Booking.text(activity, R.id.etName)));
        activity.findViewById(R.id.ibAddPassenger).performClick();
        dialog = shown(AddAndUpdatePassengerDialog.class);
        fill(dialog.getView(), "Mehmet Demir", "5331112233", R.id.rbMan);
        dialog.getView().findViewById(R.id.btnOk).performClick();
        Phone.waitFor("the second passenger", () -> "Mehmet Demir".equals(Booking.text(activity, R.id.etName)));
        // Both saves reached the backend and sit under entry 1 of its passenger store.
        assertEquals(2, backend.state.passengers.get(1).size());

        // The first one is picked again from the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPassengerList).getVisibility());
        activity.findViewById(R.id.ibPassengerList).performClick();
        ListView list = shown(PassengerListDialog.class).getView().findViewById(R.id.listView);
        // Position 0 is the first passenger saved, so the form goes back to the earlier details.
        list.performItemClick(null, 0, 0);
        assertEquals("Ayse Yilmaz", Booking.text(activity, R.id.etName));
        assertEquals("5321234567", Booking.text(activity, R.id.etPhone));

        // An extra passenger, checked on its own.
        activity.findViewById(R.id.ibIncreasePassengerCount).performClick();
        // The count includes the main passenger, so one extra gives 2.
        assertEquals("2", Booking.text(activity, R.id.tvPassengerCount));
        // Child 0 of llPassengerList is the first extra passenger's form, with its own copies of
        // the field ids.
        View extra = ((ViewGroup) activity.findViewById(R.id.llPassengerList)).getChildAt(0);
        activity.findViewById(R.id.btnContinue).performClick();
        // The main form is now valid, so the error appears on the extra passenger's name field
        // instead.
        assertEquals(activity.getString(R.string.validation_default), ((EditText) extra.findViewById(R.id.etName)).getError().toString());
        ((EditText) extra.findViewById(R.id.etName)).setText("Can Yilmaz");
        ((EditText) extra.findViewById(R.id.etIdNumber)).setText("98765432109");
        extra.findViewById(R.id.rbMan).performClick();

        // The meet & greet needs the flight code.
        activity.findViewById(R.id.btnContinue).performClick();
        // With every passenger valid, only the missing flight code for the meet-and-greet blocks
        // going on.
        assertEquals(activity.getString(R.string.validation_airport_pickup_service), ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched, so an empty queue here shows no screen was started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ((EditText) activity.findViewById(R.id.etGoingFlightNumber)).setText("TK1923");
        activity.findViewById(R.id.btnContinue).performClick();

        // get consumes the started intent, unlike the peek above.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReservationSummaryActivity.class.getName(), next.getComponent().getClassName());
        ProcessOrderRequest order = (ProcessOrderRequest) next.getSerializableExtra("extra.processOrderRequest");
        assertEquals("Ayse Yilmaz", order.getPassengerName());
        // The woman button picked in the dialog reaches the order as gender 2.
        assertEquals(2, order.getPassengerGender());
        assertEquals("Can Yilmaz", order.getOtherPassengers().get(0).getName());
        // The flight code is read from the Gson tree under its serialised key, the form the order
        // takes when sent.
        JsonObject sent = new Gson().toJsonTree(order).getAsJsonObject();
        assertEquals("TK1923", sent.get("FlightCode").getAsString());
    }

    @Test
    public void withoutALoginTheScreenAsksForOneAndClosesWhenNoneIsGiven() throws Exception {
        ActivityController<MainActivity> main = Booking.start();
        ReservationPlanResponse plan = Booking.plan(backend, "pl-taksim", "pl-galata", false);
        ProcessOrderRequest order = new ProcessOrderRequest();
        order.setTripPlan(plan.getTripPlan());
        // The order holds only a trip plan; no vehicle was chosen.
        passengers = Booking.open(main, PassengerInformationsActivity.class, new Intent().putExtra("extra.processOrderRequest", order));

        // Without a login the passenger screen starts LoginActivity, and follow fails if it does
        // not.
        ActivityController<LoginActivity> login = Booking.follow(passengers, LoginActivity.class);
        // Returning from the login screen without logging in makes the passenger screen finish
        // itself.
        Booking.close(passengers, login);

        assertTrue(passengers.get().isFinishing());
    }

    @Test
    public void withoutTheSavedPassengersTheListIsHiddenOrEmptyAndExtraPassengersKeepTheirNumbers() throws Exception {
        ActivityController<MainActivity> main = Booking.startLoggedIn();
        ProcessOrderRequest order = new ProcessOrderRequest();
        order.setTripPlan(Booking.plan(backend, "pl-taksim", "pl-galata", false).getTripPlan());
        // The plan is fetched first and the backend stopped after, so only the screen's
        // saved-passenger request fails.
        backend.stop();
        backend = null;
        passengers = Booking.open(main, PassengerInformationsActivity.class, new Intent().putExtra("extra.processOrderRequest", order));

        // The request fails asynchronously, so the test waits for the screen's error message
        // before checking it.
        Phone.waitFor("the failure", () -> Booking.errorMessage(passengers.get()) != null);
        assertEquals(passengers.get().getString(R.string.network_connection_error), Booking.errorMessage(passengers.get()));
        assertEquals(View.GONE, passengers.get().findViewById(R.id.ibPassengerList).getVisibility());

        // An extra passenger's own list button shows; it opens an empty list.
        passengers.get().findViewById(R.id.ibIncreasePassengerCount).performClick();
        ViewGroup extraPassengers = passengers.get().findViewById(R.id.llPassengerList);
        // The extra passenger's own list button shows even though the main one is hidden, and
        // opens a list with no entries.
        extraPassengers.getChildAt(0).findViewById(R.id.ibPassengerList).performClick();
        assertNotNull(shown(PassengerListDialog.class));

        // Removing the first of two extra passengers renumbers the other, and a new one follows it.
        passengers.get().findViewById(R.id.ibIncreasePassengerCount).performClick();
        // Extras are titled 2 and 3; removing the first leaves one retitled 2, and the next added
        // becomes 3, as the asserts check.
        extraPassengers.getChildAt(0).findViewById(R.id.ibRemove).performClick();
        passengers.get().findViewById(R.id.ibIncreasePassengerCount).performClick();
        assertEquals(passengers.get().getString(R.string.passenger_informations_activity_passenger_info_layout_title, 2),
                Booking.text(extraPassengers.getChildAt(0), R.id.tvTitle));
        assertEquals(passengers.get().getString(R.string.passenger_informations_activity_passenger_info_layout_title, 3),
                Booking.text(extraPassengers.getChildAt(1), R.id.tvTitle));
    }

    /**
     * Idling the main looper commits pending fragment transactions so a dialog just requested can
     * be found.
     */
    private <T extends androidx.fragment.app.Fragment> T shown(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return Booking.dialog(passengers.get(), type);
    }

    private static void fill(View form, String name, String phone, int gender) {
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.etEmail)).setText(name.toLowerCase().replace(' ', '.') + "@example.com");
        ((EditText) form.findViewById(R.id.etIdNumber)).setText("12345678901");
        // gender is the id of the radio button to click, not a gender value.
        form.findViewById(gender).performClick();
    }

    /** Picks the plan's vehicle at this index with the airport meet-and-greet and goes on to the passengers. */
    private PassengerInformationsActivity withMeetAndGreet(ActivityController<MainActivity> main, ReservationPlanResponse plan, int vehicle) {
        // Opening selection with the plan makes its list show the plan's vehicles, one of which is
        // then picked by index.
        ActivityController<VehicleSelectionActivity> selection = Booking.open(main, VehicleSelectionActivity.class,
                new Intent().putExtra("extra.reservationPlanResponse", plan));
        ((ListView) selection.get().findViewById(R.id.listView)).performItemClick(null, vehicle, 0);
        // Child 0 of the additional-services list is taken as the meet-and-greet; clicking it
        // ticks it and its extra-info field is then filled.
        View meetAndGreet = ((ViewGroup) selection.get().findViewById(R.id.llAdditionalServicesList)).getChildAt(0);
        meetAndGreet.performClick();
        ((EditText) meetAndGreet.findViewById(R.id.etExtraInfo)).setText("Ayse Yilmaz");
        selection.get().findViewById(R.id.btnContinue).performClick();
        // Stores the controller in the field so shown can find this screen's dialogs.
        passengers = Booking.follow(selection, PassengerInformationsActivity.class);
        return passengers.get();
    }

    private static String error(android.app.Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Null when the field has no error, so callers can tell a passed check from a failed one.
        return error == null ? null : error.toString();
    }

    @Test
    public void sevenPassengersConfirmedWithoutTheOthersStillNeedTheFlightCode() throws Exception {
        ActivityController<MainActivity> main = Booking.startLoggedIn();
        ReservationPlanResponse plan = Booking.plan(backend, "pl-ist", "pl-taksim", false);
        int van = 0;
        // Finds the first vehicle with more than six seats; with counts 4, 6, 7 the loop stops at
        // index 2, and it runs off the list if none exists.
        while (plan.getVehicles().get(van).getPassengerCount() <= 6) {
            van++;
        }
        PassengerInformationsActivity activity = withMeetAndGreet(main, plan, van);
        // Fills the main passenger's fields straight on the screen, since the decor view holds the
        // form ids.
        fill(activity.getWindow().getDecorView(), "Ayse Yilmaz", "5321234567", R.id.rbWoman);

        // With a seven-seat vehicle and no extra passengers Continue asks for confirmation in an
        // AlertDialog; the positive button accepts going on alone.
        activity.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmation's callback so the flight-code check happens before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.validation_airport_pickup_service), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ((EditText) activity.findViewById(R.id.etGoingFlightNumber)).setText("TK1923");
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(ReservationSummaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
