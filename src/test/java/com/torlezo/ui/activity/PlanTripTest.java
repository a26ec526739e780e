/*
 * Drives MainActivity under Robolectric through a round trip and a one-way trip, against a local
 * backend that setUp starts and tearDown ends through Phone.endTest. The first test opens the date
 * pickers and checks their minimums, then picks both dates. It searches two places through
 * PlacePickerActivity, waits for the route footer, and follows Continue to
 * VehicleSelectionActivity, checking the TripPlan carried in the intent. The second test feeds a
 * GPS fix to the shadow LocationManager before MainActivity starts, so the app fills the source by
 * itself. The helpers all read the main controller, so a test must set it before calling
 * searchPlace or shown.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.network.model.TripPlan;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.ui.view.MapView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

import backend.BackendServer;

/**
 * Planning a trip on MainActivity: dates through the pickers (their minimums from the SETTINGS hour
 * limit), places searched in PlacePickerActivity or taken from the phone's location, the route,
 * and Continue to the plan and VehicleSelectionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTripTest {

    /**
     * Started on port 0 and kept so that tearDown can pass it to Phone.endTest.
     */
    private BackendServer backend;
    /**
     * Assigned by each test; searchPlace and shown read it for the current MainActivity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        backend = Phone.startBackend(0);
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
    }

    @Test
    public void roundTripBetweenTwoSearchedPlacesGetsARouteAndAPlan() {
        main = Booking.startLoggedIn();
        // The click on child index 1 of stickyTab comes before any picker opens, so both dates
        // below are chosen in that tab's mode, which the later isRoundTrip assertion depends on.
        MainActivity activity = main.get();
        ((ViewGroup) activity.findViewById(R.id.stickyTab)).getChildAt(1).performClick();

        // The departure pickers allow nothing before now plus the SETTINGS hour limit (3 hours).
        Calendar earliest = Calendar.getInstance();
        // Worked example: at 22:30 this gives 01:30 on the next day, so the expected minimum date
        // is tomorrow and the expected minimum hour is 1.
        earliest.add(Calendar.HOUR_OF_DAY, 3);
        activity.findViewById(R.id.llFirstDate).performClick();
        DatePickerDialog departureDate = shown(DatePickerDialog.class);
        // dayOf compares only the year and the day of year, so the hours of the minimum date play
        // no part here.
        assertEquals(dayOf(earliest), dayOf(departureDate.getMinDate()));
        pickDate(departureDate, earliest);
        TimePickerDialog departureTime = shown(TimePickerDialog.class);
        int hour = earliest.get(Calendar.HOUR_OF_DAY);
        // The minimum hour itself must be allowed while the minute just before it must not be; at
        // hour 0 there is no earlier minute that day, so the second check is skipped.
        assertFalse(departureTime.isOutOfRange(new Timepoint(hour, 0, 0)));
        if (hour > 0) {
            assertTrue(departureTime.isOutOfRange(new Timepoint(hour - 1, 59, 0)));
        }
        // The time is confirmed as the dialog offers it; the expected departure below keeps the
        // earliest hour with minutes, seconds and milliseconds cleared, because
        // trip.getDepartureTime must equal it exactly.
        ok(departureTime);

        Calendar departure = (Calendar) earliest.clone();
        departure.set(Calendar.MINUTE, 0);
        departure.set(Calendar.SECOND, 0);
        departure.set(Calendar.MILLISECOND, 0);

        // The return picker allows nothing before the departure day.
        activity.findViewById(R.id.llSecondDate).performClick();
        DatePickerDialog returnDate = shown(DatePickerDialog.class);
        // The return picker's minimum is the departure day, not now plus the hour limit.
        assertEquals(dayOf(departure), dayOf(returnDate.getMinDate()));
        Calendar nextDay = (Calendar) departure.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(returnDate, nextDay);
        // The return time is confirmed as offered; nextDay keeps the departure hour at minute zero
        // and must equal getReturnDepartureTime exactly.
        ok(shown(TimePickerDialog.class));

        // Each searchPlace call returns to MainActivity before the next one starts, because it
        // reads main for both the button and the next started activity.
        searchPlace(R.id.llSourceButton, "taksim", "Taksim Square, Beyoğlu/İstanbul");
        searchPlace(R.id.llDestinationButton, "Kadıköy", "Kadıköy Pier, Kadıköy/İstanbul");
        // The visible footer is taken as the sign that the route has arrived.
        Phone.waitFor("the route", () -> activity.findViewById(R.id.rlFooter).getVisibility() == View.VISIBLE);
        MapView mapView = activity.findViewById(R.id.mapView);
        // Only a lower bound is checked, so small changes in the route estimate don't fail the
        // test.
        assertTrue(mapView.getEstimatedDistance() > 5000);
        // Runs the main-looper tasks that fall due within one more second before Continue is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.btnContinue).performClick();
        // peek leaves the intent in place, so the next line can read it and Booking.follow can
        // still start it.
        Phone.waitFor("the plan", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(VehicleSelectionActivity.class.getName(), next.getComponent().getClassName());
        TripPlan trip = ((ReservationPlanResponse) next.getSerializableExtra("extra.reservationPlanResponse")).getTripPlan();
        // The plan holds only the text before the first comma of the picked row, e.g. "Taksim
        // Square" from "Taksim Square, Beyoğlu/İstanbul".
        assertEquals("Taksim Square", trip.getSourcePlace());
        assertEquals("Kadıköy Pier", trip.getDestPlace());
        assertTrue(trip.isRoundTrip());
        assertEquals(departure.getTime(), trip.getDepartureTime());
        assertEquals(nextDay.getTime(), trip.getReturnDepartureTime());
        Booking.follow(main, VehicleSelectionActivity.class);
    }

    @Test
    public void myLocationIsTheSourceWhenOnlyADestinationIsChosen() {
        // The fix is simulated before MainActivity starts, so it is already on hand when the
        // activity looks for a location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0257);
        fix.setLongitude(28.9742);
        // A current timestamp keeps the fix from looking old.
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        main = Booking.startLoggedIn();
        MainActivity activity = main.get();

        // Only the destination is searched; the source row is left for the location to fill.
        searchPlace(R.id.llDestinationButton, "sabiha", "Sabiha Gökçen Airport, Pendik/İstanbul");

        Phone.waitFor("the route", () -> activity.findViewById(R.id.rlFooter).getVisibility() == View.VISIBLE);
        // The expected source is the place the backend gives for the simulated coordinates.
        assertEquals("Galata Tower, Beyoğlu/İstanbul", ((TextView) activity.findViewById(R.id.tvSource)).getText().toString());
    }

    /** Taps a place row of MainActivity, searches the name in PlacePickerActivity and picks the result. */
    private void searchPlace(int button, String name, String result) {
        main.get().findViewById(button).performClick();
        // Read before following, so returnTo can answer this exact request with the picker's
        // result.
        Intent request = shadowOf(main.get()).peekNextStartedActivity();
        ActivityController<PlacePickerActivity> picker = Booking.follow(main, PlacePickerActivity.class);
        ((EditText) picker.get().findViewById(R.id.etSearch)).setText(name);
        picker.get().findViewById(R.id.btnSearch).performClick();
        ListView list = picker.get().findViewById(R.id.listView);
        // The search completes asynchronously; waitFor polls until the adapter holds rows.
        Phone.waitFor("places found", () -> list.getAdapter().getCount() > 0);
        assertEquals(result, list.getAdapter().getItem(0));
        // Tapping row 0 must finish the picker, which the next line checks before the result is
        // handed back to main.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.get().isFinishing());
        Booking.returnTo(main, picker, request);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Running pending transactions and idling the main looper make a dialog that was just
        // shown appear in getFragments.
        main.get().getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.get().getFragmentManager().getFragments()) {
            // A fragment still being removed is skipped, so a dialog left from the previous step
            // isn't returned by mistake.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not showing");
    }

    private static void pickDate(DatePickerDialog dialog, Calendar day) {
        // Calendar.MONTH is zero-based and is passed to the picker unchanged.
        dialog.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date dialog is what brings up the time dialog that callers fetch next
        // with shown.
        ok(dialog);
    }

    private static void ok(android.app.DialogFragment dialog) {
        // The OK button is found by the picker library's own resource id inside the shown dialog.
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    private static String dayOf(Calendar calendar) {
        // Year and day of year joined by a dash, so 31 December and 1 January differ by year and
        // the time of day is ignored.
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
