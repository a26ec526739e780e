/*
 * Runs a two-page vehicle choice: page 0 lists vehicles and page 1 shows details and extras for
 * the chosen one. The trip plan, vehicles and free services come from a ReservationPlanResponse in
 * the intent and are handed to the fragments before the pager adapter is set. Fragment events
 * drive the pager: a vehicle selection turns to page 1. The continue button builds a
 * ProcessOrderRequest from the detail fragment's current selections and opens
 * PassengerInformationsActivity with it. Back on page 1 returns to the list instead of closing the
 * activity.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.torlezo.R;
import com.torlezo.constant.ExtraServiceType;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.model.ExtraService;
import com.torlezo.network.model.FreeService;
import com.torlezo.network.model.RoadCharge;
import com.torlezo.network.model.SelectedExtraService;
import com.torlezo.network.model.TripPlan;
import com.torlezo.network.model.Vehicle;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.ui.adapter.VehicleSelectionPagerAdapter;
import com.torlezo.ui.fragment.VehicleDetailFragment;
import com.torlezo.ui.fragment.VehicleListFragment;
import com.torlezo.utility.Analytics;

import java.util.List;

public class VehicleSelectionActivity extends BaseActivity {

    /**
     * Must hold a ReservationPlanResponse; defineObjects casts it and reads from it with no null
     * check.
     */
    public static final  String EXTRA_RESERVATION_PLAN_RESPONSE = "extra.reservationPlanResponse";

    private Toolbar                 toolbar;
    private ViewPager               viewPager;
    private VehicleListFragment     frVehicleList;
    private VehicleDetailFragment   frVehicleDetail;

    private TripPlan mTripPlan;
    private List<Vehicle> mVehicles;
    private List<FreeService> mFreeServices;

    /**
     * Limits the vehicle_detail analytics screen to the first continue press in this activity
     * instance.
     */
    private boolean mIsNextPageDisplayed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_selection;
    }

    /**
     * The fragments built here are given their data in setProperties before the pager adapter
     * receives them.
     */
    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);

        frVehicleList = new VehicleListFragment();
        frVehicleDetail = new VehicleDetailFragment();
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {

        ReservationPlanResponse reservationPlanResponse = (ReservationPlanResponse) getIntent().getSerializableExtra(EXTRA_RESERVATION_PLAN_RESPONSE);
        mTripPlan = reservationPlanResponse.getTripPlan();
        mVehicles = reservationPlanResponse.getVehicles();
        mFreeServices = reservationPlanResponse.getFreeExtraServices();
    }

    @Override
    public void setProperties() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both fragments get the same free-service list; only the list gets the vehicles and only
        // the detail gets the trip plan.
        frVehicleList.setFreeServices(mFreeServices);
        frVehicleDetail.setFreeServices(mFreeServices);

        frVehicleList.setVehicles(mVehicles);
        frVehicleDetail.setTripPlan(mTripPlan);

        viewPager.setAdapter(new VehicleSelectionPagerAdapter(
                getSupportFragmentManager(), frVehicleList, frVehicleDetail));

        Analytics.screen(context, "vehicle_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity from either page, unlike back, which first goes from page 1 to
        // page 0.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Page 1 is the detail page and page 0 is the list, in the order given to the adapter.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEventReceive(String event, Object... eventData) {

        // Event names are matched with equals, and any other event is ignored.
        if (VehicleListFragment.EVENT_VEHICLE_SELECTED.equals(event)) {

            viewPager.setCurrentItem(1);

        } else if (VehicleDetailFragment.EVENT_ON_CONTINUE_BUTTON_CLICKED.equals(event)) {

            // The next screen opens before the flag is checked, so each press starts another
            // PassengerInformationsActivity while only the first press is counted.
            goToNextPage();

            if (!mIsNextPageDisplayed) {
                mIsNextPageDisplayed = true;
                Analytics.screen(context, "vehicle_detail");
            }
        }
    }

    private void goToNextPage() {

        // All values are read from the detail fragment when continue is pressed, so they reflect
        // its selections at that moment.
        List<ExtraService> selectedExtraServices = frVehicleDetail.getSelectedExtraServices();
        List<SelectedExtraService> selectedExtraServicesForOrder = frVehicleDetail.getSelectedExtraServicesForOrder();
        RoadCharge selectedRoadCharge = frVehicleDetail.getSelectedRoadCharge();
        Vehicle selectedVehicle = frVehicleDetail.getSelectedVehicle();
        Campaign selectedCampaign = frVehicleDetail.getSelectedCampaign();
        double totalPrice = frVehicleDetail.getTotalPrice();
        double vehiclePriceWithDiscount = frVehicleDetail.getDiscountPrice();
        int campaignId = frVehicleDetail.getCampaignId();

        ProcessOrderRequest processOrderRequest = new ProcessOrderRequest();
        processOrderRequest.setTripPlan(mTripPlan);
        processOrderRequest.setSelectedVehicle(selectedVehicle);
        processOrderRequest.setSelectedExtraServices(selectedExtraServices, selectedExtraServicesForOrder);
        processOrderRequest.setSelectedRoadCharge(selectedRoadCharge);
        processOrderRequest.setTotalPrice(totalPrice);
        processOrderRequest.setVehiclePriceDiscount(vehiclePriceWithDiscount);
        processOrderRequest.setReservationVehiclePriceDiscount(frVehicleDetail.getReservationVehiclePriceDiscount());
        processOrderRequest.setReservationReturnVehiclePriceDiscount(frVehicleDetail.getReservationReturnVehiclePriceDiscount());
        processOrderRequest.setSelectedCampaign(selectedCampaign);
        processOrderRequest.setFreeServices(mFreeServices);

        // A campaign id of -1 means no campaign, and the request's campaign id is then left unset.
        if (campaignId != -1) {
            processOrderRequest.setCampaignId(campaignId);
        }

        // True if any selected extra has type AIRPORT_PICKUP, stopping at the first one; an empty
        // list leaves it false.
        boolean isAirportPickUpSelected = false;
        for (ExtraService es : selectedExtraServices) {
            if (es.getServiceType() == ExtraServiceType.AIRPORT_PICKUP) {
                isAirportPickUpSelected = true;
                break;
            }
        }

        // The request travels as an intent extra, so ProcessOrderRequest has to be Serializable or
        // Parcelable for putExtra to accept it.
        Intent passengerInformationsIntent = new Intent(context, PassengerInformationsActivity.class);
        passengerInformationsIntent.putExtra(PassengerInformationsActivity.EXTRA_PROCESS_ORDER_REQUEST, processOrderRequest);
        passengerInformationsIntent.putExtra(PassengerInformationsActivity.EXTRA_IS_AIRPORT_PICKUP_SELECTED, isAirportPickUpSelected);
        startActivity(passengerInformationsIntent);

        // The analytics count covers only selectedExtraServices, not selectedExtraServicesForOrder.
        Analytics.vehicleSelected(context, selectedExtraServices.size());
    }
}
