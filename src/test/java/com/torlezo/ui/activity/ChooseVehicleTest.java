/*
 * Runs one VehicleSelectionActivity session from start to end. It opens a plan fetched from the
 * backend and checks a list row's prices and layout at a fixed screen size. It then picks a
 * vehicle, a road charge and a child seat with extra info, and opens ReservationCampaignsActivity.
 * There a discount code is refused once, then accepted and chosen. The total is rechecked after
 * each change, and the ProcessOrderRequest carried by Continue's intent is inspected. The intent
 * kept from starting the campaigns screen is what lets Booking.returnTo deliver that screen's
 * result back to the selection.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.network.model.Vehicle;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.ui.dialog.DiscountCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * Choosing a vehicle on VehicleSelectionActivity for a trip across the Bosphorus: the list with
 * prices, the detail page with a paid extra, a road charge and the campaign picker, where a
 * discount code is added and chosen; Continue hands the order on to the passenger details.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseVehicleTest {

    /**
     * Started per test in setUp and ended in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = Phone.startBackend(0);
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
    }

    /**
     * The qualifiers fix the screen at 360 by 740 dp, so the row layout assertions below always
     * run at the same width.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void vehicleWithAnExtraARoadChargeAndADiscountCodeGivesTheRightTotal() throws Exception {
        ActivityController<MainActivity> main = Booking.startLoggedIn();
        ReservationPlanResponse plan = Booking.plan(backend, "pl-taksim", "pl-kadikoy", false);
        // The second vehicle is used throughout; its price is the base of every expected total.
        Vehicle comfort = plan.getVehicles().get(1);
        ActivityController<VehicleSelectionActivity> selection = Booking.open(main, VehicleSelectionActivity.class,
                new Intent().putExtra("extra.reservationPlanResponse", plan));
        VehicleSelectionActivity activity = selection.get();

        // The list: each vehicle with its picture and price, less the first campaign (10% off), and
        // the free services; on a 360 dp wide phone the row shows its model and discounted price.
        ListView list = activity.findViewById(R.id.listView);
        // Child 1 is the second visible row, which matches vehicle 1 only while the list is
        // scrolled to the top.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals(Booking.price(comfort.getVehiclePrice()), Booking.text(row, R.id.tvPrice));
        // The first campaign takes 10% off; for example, a price of 1000 shows as 1000 with 900 as
        // the discounted price.
        assertEquals(Booking.price(comfort.getVehiclePrice() * 0.9), Booking.text(row, R.id.tvDiscountPrice));
        Rect inRow = new Rect(0, 0, row.getWidth(), row.getHeight());
        // Bounds are in row coordinates: the model label must have a width and lie wholly inside
        // the row, so a clipped or collapsed label fails.
        assertTrue(bounds(row, R.id.tvVehicleModel).width() > 0 && inRow.contains(bounds(row, R.id.tvVehicleModel)));
        assertTrue(inRow.contains(bounds(row, R.id.tvDiscountPrice)));
        Phone.waitFor("the vehicle's picture", () -> ((ImageView) row.findViewById(R.id.ivVehicleImage)).getDrawable() != null);
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.flFreeServices)).getChildCount());
        // Tapping row 1 must move the ViewPager to the matching detail page.
        list.performItemClick(row, 1, 0);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        // The detail page: the first road charge is taken, the user takes the tunnel instead and a
        // child seat with the child's age.
        ViewGroup roadCharges = activity.findViewById(R.id.llRoadChargesList);
        assertEquals(2, roadCharges.getChildCount());
        // Of the two road charges, the first starts out checked; tapping the second switches the
        // choice to it.
        assertTrue(((CheckBox) roadCharges.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        roadCharges.getChildAt(1).performClick();
        assertEquals("Eurasia Tunnel", Booking.text(roadCharges.getChildAt(1), R.id.tvName));
        ViewGroup extras = activity.findViewById(R.id.llAdditionalServicesList);
        View childSeat = extras.getChildAt(0);
        assertEquals("Child seat", Booking.text(childSeat, R.id.tvName));
        childSeat.performClick();
        EditText extraInfo = childSeat.findViewById(R.id.etExtraInfo);
        // Picking the child seat reveals its extra-info field, where the child's age is typed.
        assertEquals(View.VISIBLE, extraInfo.getVisibility());
        extraInfo.setText("4");
        // Only the vehicle price is discounted; for example, with a price of 1000 the total is
        // 1000 + 160 + 50 - 100 = 1110.
        assertEquals(Booking.price(comfort.getVehiclePrice() + 160 + 50 - comfort.getVehiclePrice() * 0.1), Booking.text(activity, R.id.tvTotalPrice));

        // The campaigns: a discount code is added (an expired one first) and chosen.
        activity.findViewById(R.id.llSelectedCampaignButton).performClick();
        // peek leaves the intent queued for follow and keeps a reference, which returnTo needs to
        // match the result to this request.
        Intent request = shadowOf(activity).peekNextStartedActivity();
        ActivityController<ReservationCampaignsActivity> campaigns = Booking.follow(selection, ReservationCampaignsActivity.class);
        ViewGroup rows = campaigns.get().findViewById(R.id.llCampaigns);
        // Before a code is added, only the preselected campaign is listed, with its indicator
        // showing.
        assertEquals(1, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.vIndicator1).getVisibility());
        campaigns.get().findViewById(R.id.llAddCodeButton).performClick();
        enterCode(campaigns.get(), "SUMMER2020");
        // The refusal appears as an ErrorDialog over the campaigns screen.
        Phone.waitFor("the refusal", () -> Booking.errorMessage(campaigns.get()) != null);
        assertEquals("This discount code has expired.", Booking.errorMessage(campaigns.get()));
        // enterCode looks the dialog up again, so it must still be showing after the refusal.
        enterCode(campaigns.get(), "WELCOME50");
        // An accepted code adds its campaign as a second row, and the dialog must be gone
        // afterward.
        Phone.waitFor("the code's campaign", () -> rows.getChildCount() == 2);
        assertNull(Booking.dialog(campaigns.get(), DiscountCodeDialog.class));
        // The code's campaign is listed first, ahead of the preselected one.
        View code = rows.getChildAt(0);
        assertEquals("50 ₺ off your transfer", Booking.text(code, R.id.tvDescription));
        code.findViewById(R.id.ibInfo).performClick();
        ActivityController<CampaignDetailsActivity> details = Booking.follow(campaigns, CampaignDetailsActivity.class);
        assertEquals("Discount code WELCOME50: 50 ₺ off.", Booking.text(details.get(), R.id.tvCampaignDescription).trim());
        // The details screen ends without a result, and the campaigns screen is restarted so its
        // row can be tapped.
        Booking.close(campaigns, details);
        code.findViewById(R.id.llBackground).performClick();
        // Choosing the row ends the campaigns screen with a result, which is delivered to the
        // selection before it resumes.
        Booking.returnTo(selection, campaigns, request);

        // The code's flat 50 replaces the 10% campaign; for example, 1000 + 160 + 50 - 50 = 1160.
        double total = comfort.getVehiclePrice() + 160 + 50 - 50;
        assertEquals("Welcome 50 ₺", Booking.text(activity, R.id.tvCampaignName));
        assertEquals(Booking.price(total), Booking.text(activity, R.id.tvTotalPrice));

        activity.findViewById(R.id.btnContinue).performClick();
        // Read with peek, so Continue's intent is inspected without taking it off the queue.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(PassengerInformationsActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("extra.isAirportPickUpSelected", true));
        ProcessOrderRequest order = (ProcessOrderRequest) next.getSerializableExtra("extra.processOrderRequest");
        assertEquals(total, order.getTotalPrice(), 0.001);
        assertEquals(101, order.getCampaignId());
        assertEquals("Eurasia Tunnel", order.getSelectedRoadCharge().getName());
        // Serialized with a plain Gson to check the JSON names of the first chosen extra: its
        // service id and the value typed for it.
        JsonObject sent = new Gson().toJsonTree(order).getAsJsonObject();
        JsonObject extra = sent.getAsJsonArray("SelectedExtraServices").get(0).getAsJsonObject();
        assertEquals(2, extra.get("ExtraServiceId").getAsInt());
        assertEquals("4", extra.get("ExtraInfoValue").getAsString());
    }

    /** Where the view with this id lies in the row. */
    private static Rect bounds(ViewGroup row, int id) {
        // Starts with the view's own size at 0,0, then shifts it by the view's position inside the
        // row's hierarchy.
        View view = row.findViewById(id);
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        row.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    private static void enterCode(ReservationCampaignsActivity activity, String code) {
        // Idles first, so the DiscountCodeDialog opened by the tap is attached before it is looked
        // up; a missing dialog ends in a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        DiscountCodeDialog dialog = Booking.dialog(activity, DiscountCodeDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.etDiscountCode)).setText(code);
        // The positive button submits the typed code, and the screen's answer arrives
        // asynchronously, so callers wait for it.
        dialog.getView().findViewById(R.id.btnPositive).performClick();
    }
}
