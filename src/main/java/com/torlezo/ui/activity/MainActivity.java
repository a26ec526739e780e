/*
 * Runs the main booking screen, where the user picks a one-way or round-trip ride, source and
 * destination places on a map, and departure times, then asks the server for a route and a trip
 * plan and opens VehicleSelectionActivity with the plan. Places can come from PlacePickerActivity
 * results, from a repeat-reservation intent, or from reverse geocoding the current location. All
 * of them pass through onSourcePlaceSelect and onDestinationPlaceSelect, which send the route
 * request once both ends are known, and the route reply sets mIsRouteReceived, slides in the
 * footer and resizes the map. Date and time pickers share this class as listener and are told
 * apart by fragment tags, and validate() checks the values they write into mFirstDate and
 * mSecondDate before the plan request. Server replies arrive in onSuccessResponse and
 * onErrorResponse keyed by ServiceMethod, while mProfile decides the drawer menu, the reservation
 * fetch on resume and the push token upload.
 */
package com.torlezo.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gigamole.library.PulseView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.content.model.Notification;
import com.torlezo.content.model.Place;
import com.torlezo.manager.FacebookLoginManager;
import com.torlezo.manager.FacebookLoginManager.ProfilePictureCallback;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Profile;
import com.torlezo.network.model.Reservation;
import com.torlezo.network.request.PnTokenAddRequest;
import com.torlezo.network.request.ReservationListRequest;
import com.torlezo.network.request.ReservationPlanRequest;
import com.torlezo.network.request.ReservationRouteRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.ReservationListResponse;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.network.response.ReservationRouteResponse;
import com.torlezo.ui.animation.IMAnimation;
import com.torlezo.ui.animation.ResizeAnimation;
import com.torlezo.ui.dialog.NotificationDialog;
import com.torlezo.ui.view.CircleNetworkImageView;
import com.torlezo.ui.view.MapView;
import com.torlezo.ui.view.MapView.MapViewCallback;
import com.torlezo.ui.view.StickyTab;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.IntentUtils;
import com.torlezo.utility.MapUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the single listener for drawer items, both picker dialogs, the two-item sticky tab and
 * the clickable views registered in bindEvents, so each callback dispatches on the view, tag or
 * index it receives.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        StickyTab.OnStickyTabItemSelectListener {

    /**
     * Intent extras read by checkIsRepeatReservation; both must hold a Place for the screen to be
     * prefilled, otherwise it starts with no places.
     */
    public static final String EXTRA_SOURCE_PLACE = "extra.sourcePlace";
    public static final String EXTRA_DESTINATION_PLACE = "extra.destinationPlace";

    /**
     * Request codes shared by startActivityForResult, the permission request and the app settings
     * screen; onActivityResult and onRequestPermissionsResult branch on them, so each must stay
     * distinct.
     */
    private final int REQUEST_ENABLE_LOCATION_SERVICES = 2;
    private final int REQUEST_LOCATION_PERMISSION = 6;
    private final int REQUEST_SELECT_SOURCE_PLACE = 7;
    private final int REQUEST_SELECT_DESTINATION_PLACE = 8;

    /**
     * Fragment tags passed to show(); onDateSet and onTimeSet compare view.getTag() with
     * FIRST_DATE_DIALOG_TAG and treat any other tag as the return date, which is why the departure
     * time picker reuses FIRST_DATE_DIALOG_TAG.
     */
    private final String FIRST_DATE_DIALOG_TAG = "FirstDateDialog";
    private final String SECOND_DATE_DIALOG_TAG = "SecondDateDialog";

    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private StickyTab stickyTab;
    private MapView mapView;
    private LinearLayout llFirstDate;
    private LinearLayout llSecondDate;
    private TextView tvFirstDate;
    private TextView tvFirstTime;
    private TextView tvSecondDate;
    private TextView tvSecondTime;
    private TextView tvSource;
    private TextView tvDestination;
    private TextView tvName;
    private CircleNetworkImageView ivProfilePicture;
    private ImageView ivLogo;
    private FloatingActionButton fabMyLocation;
    private LinearLayout llSourceButton;
    private LinearLayout llDestinationButton;
    private Button btnContinue;
    private ImageButton ibActiveReservation;
    private TextView tvActiveReservationsCount;
    private View vDateDivider;
    private RelativeLayout rlMapViewContainer;
    private RelativeLayout rlHeader;
    private RelativeLayout rlFooter;

    /**
     * Used by logout and refreshProfile to test sign-in state, sign out and fetch the drawer's
     * profile picture.
     */
    private FacebookLoginManager mFacebookLoginManager;

    /**
     * Null while no one is logged in; reloaded from getApp() in onStart and after logout, and it
     * gates the reservation list fetch and the push token upload.
     */
    private Profile mProfile;
    /**
     * Full list from the last RESERVATION_LIST reply, handed whole to ReservationsActivity;
     * mActiveReservation is its first non-past entry and mDriverOnRoadReservation its last entry
     * whose driver is on the road.
     */
    private ArrayList<Reservation> mReservations;
    private Reservation mActiveReservation;
    private Reservation mDriverOnRoadReservation;
    private Place mSourcePlace;
    private Place mDestinationPlace;
    /**
     * mFirstDate can exist with default values before the user picks anything, so mIsFirstDateSet,
     * not a null check, tells validate() whether a departure was chosen; mSecondDate is created
     * lazily by showDatePickerDialog and set back to null when a new departure falls after it.
     */
    private Calendar mFirstDate;
    private Calendar mSecondDate;
    private boolean mIsFirstDateSet;
    private boolean mIsSecondDateSet;
    /**
     * True once a non-zero sticky tab index has been selected; it drives the return-date row, the
     * map height, validation and the plan request.
     */
    private boolean mIsRoundTripSelected;
    /**
     * True only after a route reply with positive distance; cleared before each route request and
     * on a route error. It gates validate() and makes Back restart the screen instead of leaving
     * it.
     */
    private boolean mIsRouteReceived;
    /**
     * Minimum hours between now and departure, read once in defineObjects; it sets the default
     * departure and the earliest date and time offered by the departure pickers.
     */
    private int mReservationHourLimit;
    /**
     * Map container heights computed in onLayoutCreate; resizeMapViewContainer uses the expanded
     * one for one-way trips and the collapsed one, smaller by the return-date row, for round
     * trips.
     */
    private int mMapViewExpandedHeight;
    private int mMapViewCollapsedHeight;
    private FrameLayout flDriverOnRoadButton;
    private PulseView pulseView;
    /**
     * Registered in onCreate; a RESULT_OK coming back from ProfileActivity logs the user out.
     */
    private ActivityResultLauncher<Intent> profileActivityResultLauncher;
    //-------------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
    //-------------------------------------------------------------------------------

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle ties the toolbar's navigation button to the drawer; bindEvents adds it as a
        // drawer listener and setProperties syncs its icon with the drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_navigation_drawer,
                R.string.close_navigation_drawer);
        stickyTab = findViewById(R.id.stickyTab);
        llFirstDate = findViewById(R.id.llFirstDate);
        llSecondDate = findViewById(R.id.llSecondDate);
        vDateDivider = findViewById(R.id.vDateDivider);
        tvFirstDate = findViewById(R.id.tvFirstDate);
        tvFirstTime = findViewById(R.id.tvFirstTime);
        tvSecondDate = findViewById(R.id.tvSecondDate);
        tvSecondTime = findViewById(R.id.tvSecondTime);
        tvSource = findViewById(R.id.tvSource);
        tvDestination = findViewById(R.id.tvDestination);
        // These three views sit in the drawer's first header view, so they are looked up there
        // rather than in the activity layout.
        tvName = navigationView.getHeaderView(0).findViewById(R.id.tvName);
        ivProfilePicture = navigationView.getHeaderView(0).findViewById(R.id.ivProfilePicture);
        ivLogo = navigationView.getHeaderView(0).findViewById(R.id.ivLogo);
        fabMyLocation = findViewById(R.id.fabMyLocation);
        llSourceButton = findViewById(R.id.llSourceButton);
        llDestinationButton = findViewById(R.id.llDestinationButton);
        btnContinue = findViewById(R.id.btnContinue);
        ibActiveReservation = findViewById(R.id.ibActiveReservation);
        tvActiveReservationsCount = findViewById(R.id.tvActiveReservationsCount);
        rlHeader = findViewById(R.id.rlHeader);
        rlFooter = findViewById(R.id.rlFooter);
        rlMapViewContainer = findViewById(R.id.rlMapViewContainer);
        mapView = findViewById(R.id.mapView);
        flDriverOnRoadButton = findViewById(R.id.flDriverOnRoadButton);
        pulseView = findViewById(R.id.pulseView);
    }
    //-------------------------------------------------------------------------------

    @Override
    public void defineObjects(@Nullable Bundle bundle) {
        mFacebookLoginManager = new FacebookLoginManager(activity);
        // The limit is copied into a field once, so every picker on this screen uses the value
        // read here.
        mReservationHourLimit = getApp().getReservationHourLimit();
    }
    //-------------------------------------------------------------------------------

    @Override
    public void bindEvents() {
        // Uses the views assigned in initViews, so it depends on running after that method; the
        // map callback set last is what later receives marker taps and map readiness.
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addDrawerListener(drawerToggle);
        stickyTab.setOnItemSelectListener(this);
        llFirstDate.setOnClickListener(this);
        llSecondDate.setOnClickListener(this);
        fabMyLocation.setOnClickListener(this);
        flDriverOnRoadButton.setOnClickListener(this);
        llSourceButton.setOnClickListener(this);
        llDestinationButton.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        ibActiveReservation.setOnClickListener(this);
        mapView.setMapViewCallback(mMapViewCallback);
    }
    //-------------------------------------------------------------------------------

    @Override
    public void setProperties() {
        drawerToggle.syncState();
        // Zero duration makes the divider start scaled to nothing, matching the collapsed
        // return-date row of a one-way trip.
        vDateDivider.animate().setDuration(0).scaleX(0f).scaleY(0f);
        stickyTab.setTexts(R.string.main_activity_one_direction_button, R.string.main_activity_two_direction_button);
        // The footer with the Continue button stays hidden until handleReservationRouteResponse
        // reveals it; both date rows start with placeholder labels because neither Calendar exists
        // yet.
        rlFooter.setVisibility(View.INVISIBLE);
        flDriverOnRoadButton.setVisibility(View.GONE);
        refreshDateText(true);
        refreshDateText(false);
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onLayoutCreate() {
        // Pushes the footer below its place by its own height without animation, so
        // handleReservationRouteResponse can later slide it up to translation 0.
        rlFooter.animate().setDuration(0).translationY(rlFooter.getHeight());
        View content = findViewById(R.id.rlRoot);
        // Heights are measured while the return-date row still has its laid-out height, before the
        // collapse below. Expanded is root height minus footer plus half the sticky tab plus that
        // row: root 1600, footer 400, tab 100 and row 120 give 1600 - 400 + 50 + 120 = 1370, and
        // collapsed is 1370 - 120 = 1250. The half uses integer division, so an odd tab height
        // drops its remainder.
        mMapViewExpandedHeight = content.getHeight() - rlFooter.getHeight() + stickyTab.getHeight() / 2
                + llSecondDate.getHeight();
        mMapViewCollapsedHeight = mMapViewExpandedHeight - llSecondDate.getHeight();
        // Collapsed with zero duration so the return-date row starts hidden, as for a one-way
        // trip.
        IMAnimation.collapse(llSecondDate, 0);
        if (mProfile != null) {
            checkPushTokenSentToServer();
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the activity is started, as registerForActivityResult
        // requires; the callback ignores every result code except RESULT_OK.
        profileActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
              logout();

            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The profile is reloaded on every start, so a login or logout done in another screen
        // updates mProfile and the drawer before onResume decides whether to fetch reservations.
        refreshProfile();
        mapView.startLocationUpdates();
        // Registered as not exported so broadcasts from other apps are not delivered to it, and
        // only from API level 26 upward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.registerReceiver(context, mNotificationReceiver, new IntentFilter("ACTION_NOTIFICATION_RECEIVED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Reservations are fetched again on each resume so the active-reservation and
        // driver-on-road buttons follow changes made elsewhere; guests get both reservation views
        // hidden.
        if (mProfile != null) {
            sendReservationListRequest();
        } else {
            ibActiveReservation.setVisibility(View.GONE);
            tvActiveReservationsCount.setVisibility(View.GONE);
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart, stopping the location updates it started.
        mapView.stopLocationUpdates();
        unregisterReceiver(mNotificationReceiver);
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecked with request false, so a denial leads to the rationale or settings alert
        // instead of prompting again in a loop.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            checkLocationPermission(false);
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results carry the chosen Place as a serializable extra; on RESULT_OK the intent
        // and its extras are read without null checks, and any other result code leaves the
        // current place untouched.
        if (requestCode == REQUEST_SELECT_SOURCE_PLACE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                mSourcePlace = (Place) bundle.getSerializable(PlacePickerActivity.EXTRA_PLACE_DATA);
                onSourcePlaceSelect();
            }
        } else if (requestCode == REQUEST_SELECT_DESTINATION_PLACE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                mDestinationPlace = (Place) bundle.getSerializable(PlacePickerActivity.EXTRA_PLACE_DATA);
                onDestinationPlaceSelect();
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
            if (resultCode == Activity.RESULT_OK) {
                snackbar(R.string.current_location_is_beign_taken_snackbar_message);
            }
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            checkLocationPermission(true);
        }
    }
    //-------------------------------------------------------------------------------
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed before handling the item, so it is not left open behind the next
        // screen or the logout dialog.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        int itemId = item.getItemId();
        if (itemId == R.id.miLogin) {
            startActivity(new Intent(context, LoginActivity.class));
        } else if (itemId == R.id.miProfile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            // Started through the result launcher, so a RESULT_OK return triggers logout in the
            // callback registered in onCreate.
            profileActivityResultLauncher.launch(intent);
        } else if (itemId == R.id.miReservations) {
            startActivity(new Intent(this, ReservationsActivity.class));
        } else if (itemId == R.id.miCampaigns) {
            startActivity(new Intent(this, CampaignsActivity.class));
        } else if (itemId == R.id.miSupport) {
            startActivity(new Intent(this, SupportActivity.class));
        } else if (itemId == R.id.miLogout) {
            showLogoutAlert();
        } else if (itemId == R.id.miInvitation) {
            startActivity(new Intent(context, InvitationActivity.class));
        }
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (mIsRouteReceived) {
            restart();
        } else {
            super.onBackPressed();
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onStickyTabItemSelect(int index) {
        // Index 0 is the one-way tab: the divider shrinks horizontally to nothing, the return row
        // collapses and the map grows; any other index reverses all three, each over 500 ms.
        if (index == 0) {
            mIsRoundTripSelected = false;
            vDateDivider.animate().setDuration(500).scaleX(0f).scaleY(1f);
            IMAnimation.collapse(llSecondDate, 500);
            resizeMapViewContainer();
        } else {
            mIsRoundTripSelected = true;
            vDateDivider.animate().setDuration(500).scaleX(1f).scaleY(1f);
            IMAnimation.expand(llSecondDate, 500);
            resizeMapViewContainer();
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        if (view == llFirstDate) {
            showDatePickerDialog(true);
        } else if (view == llSecondDate) {
            showDatePickerDialog(false);
        } else if (view == fabMyLocation) {
            // With a known location the camera just moves; otherwise the settings check runs and
            // the camera moves on the first location fix.
            if (mapView.isCurrentLocationReceived()) {
                mapView.moveCameraToCurrentLocation();
            } else {
                checkLocationSettings();
            }
        } else if (view == llSourceButton) {
            Intent intent = new Intent(context, PlacePickerActivity.class);
            intent.putExtra(PlacePickerActivity.EXTRA_IS_SOURCE_LOCATION_SELECTING, true);
            // The destination is passed as the other selected place, and the header button sends
            // no previous selection, unlike the marker tap.
            intent.putExtra(PlacePickerActivity.EXTRA_OTHER_SELECTED_PLACE, mDestinationPlace);
            startActivityForResult(intent, REQUEST_SELECT_SOURCE_PLACE);
        } else if (view == llDestinationButton) {
            Intent intent = new Intent(context, PlacePickerActivity.class);
            intent.putExtra(PlacePickerActivity.EXTRA_IS_SOURCE_LOCATION_SELECTING, false);
            intent.putExtra(PlacePickerActivity.EXTRA_OTHER_SELECTED_PLACE, mSourcePlace);
            startActivityForResult(intent, REQUEST_SELECT_DESTINATION_PLACE);
        } else if (view == btnContinue) {
            // The plan request is sent only when every check in validate() passes; a failing check
            // shows its own toast.
            if (validate()) {
                sendTripPlanRequest();
            }
        } else if (view == ibActiveReservation) {
            Intent intent = new Intent(context, ReservationsActivity.class);
            intent.putExtra(ReservationsActivity.EXTRA_RESERVATIONS, mReservations);
            // Passes the whole list with the first upcoming reservation as the preselected one;
            // mActiveReservation is null when none is upcoming.
            intent.putExtra(ReservationsActivity.EXTRA_SELECTED_RESERVATION, mActiveReservation);
            startActivity(intent);
        } else if (view == flDriverOnRoadButton) {
            // The button is visible only while mDriverOnRoadReservation is non-null, so the
            // tracking screen always gets a reservation from here.
            startTrackingActivity();
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // mFirstDate is non-null here because showDatePickerDialog creates it before showing
        // either dialog. Only year, month and day change; the time picker opened next then sets
        // hour and minute.
        if (view.getTag().equals(FIRST_DATE_DIALOG_TAG)) {
            mIsFirstDateSet = true;
            mFirstDate.set(Calendar.YEAR, year);
            mFirstDate.set(Calendar.MONTH, monthOfYear);
            mFirstDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            refreshDateText(true);
            showTimePickerDialog(true);
            // A return date now earlier than the new departure is discarded, so the user must pick
            // it again and showDatePickerDialog rebuilds it from the new departure.
            if (mIsSecondDateSet && mSecondDate.before(mFirstDate)) {
                mIsSecondDateSet = false;
                mSecondDate = null;
                refreshDateText(false);
            }
        } else {
            // mSecondDate was created by showDatePickerDialog before this dialog opened, so it is
            // non-null here.
            mIsSecondDateSet = true;
            mSecondDate.set(Calendar.YEAR, year);
            mSecondDate.set(Calendar.MONTH, monthOfYear);
            mSecondDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            refreshDateText(false);
            showTimePickerDialog(false);
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Only hour and minute are written; the picker's seconds are ignored and the calendar
        // keeps its own.
        if (view.getTag().equals(FIRST_DATE_DIALOG_TAG)) {
            mFirstDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mFirstDate.set(Calendar.MINUTE, minute);
            refreshDateText(true);
        } else {
            mSecondDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mSecondDate.set(Calendar.MINUTE, minute);
            refreshDateText(false);
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse base) {
        // The plan reply goes to VehicleSelectionActivity unchanged, and the analytics event
        // records whether the trip was a round trip.
        if (method == ServiceMethod.RESERVATION_PLAN) {
            ReservationPlanResponse response = (ReservationPlanResponse) base;
            Intent intent = new Intent(this, VehicleSelectionActivity.class);
            intent.putExtra(VehicleSelectionActivity.EXTRA_RESERVATION_PLAN_RESPONSE, response);
            startActivity(intent);
            Analytics.firstStep(context, mIsRoundTripSelected);
        } else if (method == ServiceMethod.RESERVATION_LIST) {
            ReservationListResponse response = (ReservationListResponse) base;
            mReservations = (ArrayList<Reservation>) response.getReservations();
            // Both references are cleared before the scan, so a reservation that is no longer
            // returned is not kept from an earlier reply.
            mActiveReservation = null;
            mDriverOnRoadReservation = null;
            int activeReservationCount = 0;
            for (Reservation reservation : response.getReservations()) {
                if (!reservation.isPast()) {
                    // Only the first non-past reservation in list order becomes
                    // mActiveReservation, while every non-past one is counted.
                    if (mActiveReservation == null) {
                        mActiveReservation = reservation;
                    }
                    activeReservationCount++;
                }
                // A later driver-on-road reservation overwrites an earlier one, so the last match
                // in the list wins.
                if(reservation.isDriverOnRoad()){
                    mDriverOnRoadReservation  = reservation;
                }
            }
            // The number shown comes from the stored badge count, not from activeReservationCount;
            // a stored count of zero hides the label.
            if (activeReservationCount > 0) {
                ibActiveReservation.setVisibility(View.VISIBLE);
                int badgeCount = Preference.getInstance(context).getBadgeCount();
                if (badgeCount == 0) {
                    tvActiveReservationsCount.setVisibility(View.GONE);
                } else {
                    tvActiveReservationsCount.setVisibility(View.VISIBLE);
                    tvActiveReservationsCount.setText(badgeCount + "");
                }

            } else {
                ibActiveReservation.setVisibility(View.GONE);
                tvActiveReservationsCount.setVisibility(View.GONE);
            }

            // This block sets ibActiveReservation again, so its final visibility depends only on
            // mDriverOnRoadReservation: with one, the pulsing tracking button takes its place, and
            // without one it is shown.
            if(mDriverOnRoadReservation==null){
                flDriverOnRoadButton.setVisibility(View.GONE);
                pulseView.finishPulse();
                ibActiveReservation.setVisibility(View.VISIBLE);
            }else{
                flDriverOnRoadButton.setVisibility(View.VISIBLE);
                pulseView.startPulse();
                ibActiveReservation.setVisibility(View.GONE);
            }
        } else if (method == ServiceMethod.PN_TOKEN) {
            // Marks the token as uploaded so checkPushTokenSentToServer sends nothing more until
            // logout clears the flag.
            Preference.getInstance(context).setPushTokenSentToServer(true);
        } else if (method == ServiceMethod.RESERVATION_ROUTE) {
            ReservationRouteResponse response = (ReservationRouteResponse) base;
            handleReservationRouteResponse(response);
        }
    }
    //-------------------------------------------------------------------------------

    @Override
    public void onErrorResponse(ServiceMethod method, String message) {
        // Only route failures change state here; clearing the flag keeps validate() rejecting
        // Continue and Back closing the screen normally.
        if (method == ServiceMethod.RESERVATION_ROUTE) {
            mIsRouteReceived = false;
        }
    }
    //-------------------------------------------------------------------------------

    private MapViewCallback mMapViewCallback = new MapViewCallback() {

        // Marker taps reopen the picker with the tapped end as the previous selection and the
        // other end as the other selected place.
        @Override
        public void onSourceMarkerClick() {
            Intent intent = new Intent(context, PlacePickerActivity.class);
            intent.putExtra(PlacePickerActivity.EXTRA_IS_SOURCE_LOCATION_SELECTING, true);
            intent.putExtra(PlacePickerActivity.EXTRA_PREVIOUSLY_SELECTED_PLACE, mSourcePlace);
            intent.putExtra(PlacePickerActivity.EXTRA_OTHER_SELECTED_PLACE, mDestinationPlace);
            startActivityForResult(intent, REQUEST_SELECT_SOURCE_PLACE);
        }
        //-------------------------------------------------------------------------------

        @Override
        public void onDestinationMarkerClick() {
            Intent intent = new Intent(context, PlacePickerActivity.class);
            intent.putExtra(PlacePickerActivity.EXTRA_IS_SOURCE_LOCATION_SELECTING, false);
            intent.putExtra(PlacePickerActivity.EXTRA_PREVIOUSLY_SELECTED_PLACE, mDestinationPlace);
            intent.putExtra(PlacePickerActivity.EXTRA_OTHER_SELECTED_PLACE, mSourcePlace);
            startActivityForResult(intent, REQUEST_SELECT_DESTINATION_PLACE);
        }
        //-------------------------------------------------------------------------------

        @Override
        public void onGoogleApiClientConnectionFailure() {
            // Retry reconnects the map's Google API client; the snackbar is the only feedback
            // shown on this failure.
            snackbar(R.string.main_activity_google_api_client_connection_failed_alert_message, R.string.main_activity_google_api_client_connection_failed_alert_retry_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mapView.connectToGoogleApiClient();
                        }
                    });
        }
        //-------------------------------------------------------------------------------

        @Override
        public void onMapReady() {
            // Permission is checked with request true, so a missing grant is asked for at once;
            // the repeat-reservation prefill runs only from here, after the map reports ready.
            checkLocationPermission(true);
            checkIsRepeatReservation();
        }
    };
    //-------------------------------------------------------------------------------

    private void restart() {
        // CLEAR_TOP plus finish replaces this instance with a fresh one, dropping places, dates
        // and mIsRouteReceived. The new intent carries no extras, so checkIsRepeatReservation does
        // not prefill again.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }
    //-------------------------------------------------------------------------------

    private void sendReservationListRequest() {
        // Its only caller, onResume, calls it after checking that mProfile is non-null.
        ReservationListRequest request = new ReservationListRequest();
        request.setCustomerId(mProfile.getCustomerId());
        sendRequest(request, false);
    }
    //-------------------------------------------------------------------------------

    private void sendTripPlanRequest() {
        // Distance and duration are read from the route already drawn on the map, which validate()
        // ensured by requiring mIsRouteReceived.
        int distance = mapView.getEstimatedDistance();
        int duration = mapView.getEstimatedDuration();
        ReservationPlanRequest request = new ReservationPlanRequest();
        // Guests can request a plan too; the customer id is sent only when someone is logged in.
        if (mProfile != null) {
            request.setCustomerId(mProfile.getCustomerId());
        }
        // Each end is sent either as its place id or, when that id is null or empty, as raw
        // coordinates, never both.
        if (TextUtils.isEmpty(mSourcePlace.getPlaceId())) {
            request.setSourceLat(mSourcePlace.getLatitude());
            request.setSourceLong(mSourcePlace.getLongitude());
        } else {
            request.setSourcePlaceId(mSourcePlace.getPlaceId());
        }
        if (TextUtils.isEmpty(mDestinationPlace.getPlaceId())) {
            request.setDestLat(mDestinationPlace.getLatitude());
            request.setDestLong(mDestinationPlace.getLongitude());
        } else {
            request.setDestPlaceId(mDestinationPlace.getPlaceId());
        }
        request.setEstimatedDistance(distance);
        request.setEstimatedDuration(duration);
        request.setRoundTrip(mIsRoundTripSelected);
        request.setDepartureTime(mFirstDate.getTime());
        // The return time is sent only for round trips; mSecondDate is non-null then because
        // validate() required mIsSecondDateSet.
        if (mIsRoundTripSelected) {
            request.setReturnDepartureTime(mSecondDate.getTime());
        }
        sendRequest(request);
    }
    //-------------------------------------------------------------------------------

    private boolean validate() {
        // Checks run in this order and only the first failure is shown; the date-order check comes
        // last and relies on both calendars being set, which the earlier checks ensure for round
        // trips.
        if (!mIsFirstDateSet) {
            toast(R.string.validation_first_date);
        } else if (mIsRoundTripSelected && !mIsSecondDateSet) {
            toast(R.string.validation_second_date);
        } else if (!mIsRouteReceived) {
            toast(R.string.validation_direction);
        } else if (mIsRoundTripSelected && mSecondDate.before(mFirstDate)) {
            toast(R.string.validation_date_order);
        } else {
            return true;
        }
        return false;

    }
    //-------------------------------------------------------------------------------

    private void checkIsRepeatReservation() {
        final Place sourcePlace = (Place) getIntent().getSerializableExtra(EXTRA_SOURCE_PLACE);
        final Place destinationPlace = (Place) getIntent().getSerializableExtra(EXTRA_DESTINATION_PLACE);
        // Both extras are required; a single place from the intent is ignored.
        if (sourcePlace == null || destinationPlace == null) {
            return;
        }
        // Both coordinates are reverse geocoded off the main thread; if either lookup returns null
        // the whole prefill is dropped and a snackbar is shown.
        new AsyncTask<Void, Void, Address[]>() {
            @Override
            protected Address[] doInBackground(Void[] objects) {
                Address sourceAddress = MapUtils.getBestAddressByCoordinate(context, sourcePlace.getLatLng());
                Address destinationAddress = MapUtils.getBestAddressByCoordinate(context, destinationPlace.getLatLng());
                if (sourceAddress != null && destinationAddress != null) {
                    return new Address[]{sourceAddress, destinationAddress};
                }
                return null;
            }
            //-------------------------------------------------------------------------------

            @Override
            protected void onPostExecute(Address[] addresses) {
                if (addresses != null) {
                    // The display names from the intent replace the geocoded text. The source is
                    // assigned first, so onDestinationPlaceSelect finds it set and sends the route
                    // request.
                    mSourcePlace = MapUtils.convertAddressToPlace(addresses[0], sourcePlace.getDisplayName());
                    onSourcePlaceSelect();
                    mDestinationPlace = MapUtils.convertAddressToPlace(addresses[1], destinationPlace.getDisplayName());
                    onDestinationPlaceSelect();
                } else {
                    snackbar(R.string.main_activity_geocoder_fail_snackbar_message);
                }
            }
        }.execute();
    }
    //-------------------------------------------------------------------------------

    private void onSourcePlaceSelect() {
        // Updates the label and the map, then asks for a route only when the other end is known,
        // so the route request follows whichever place is chosen second.
        tvSource.setText(mSourcePlace.getDisplayName());
        mapView.setSourcePlace(mSourcePlace);
        mapView.refreshMap();
        if (mDestinationPlace != null) {
            sendReservationRouteRequest();
        }
    }
    //-------------------------------------------------------------------------------

    private void onDestinationPlaceSelect() {
        tvDestination.setText(mDestinationPlace.getDisplayName());
        mapView.setDestinationPlace(mDestinationPlace);
        mapView.refreshMap();
        // With no source yet, a received current location is reverse geocoded into the source,
        // which then sends the route request through onSourcePlaceSelect; without a location
        // nothing more happens.
        if (mSourcePlace != null) {
            sendReservationRouteRequest();
        } else if (mapView.isCurrentLocationReceived()) {
            selectMyLocationForSourcePlace();
        }
    }
    private void selectMyLocationForSourcePlace() {
        // Callers reach this only after isCurrentLocationReceived returned true. A failed lookup
        // leaves the source empty with no message, and the address's first line becomes its
        // display name.
        final Location currentLocation = mapView.getCurrentLocation();
        new AsyncTask<Void, Void, Place>() {
            @Override
            protected Place doInBackground(Void[] objects) {
                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                Address address = MapUtils.getBestAddressByCoordinate(context, latLng);
                if (address != null) {
                    return MapUtils.convertAddressToPlace(address, address.getAddressLine(0));
                }
                return null;
            }
            //-------------------------------------------------------------------------------

            @Override
            protected void onPostExecute(Place place) {
                if (place != null) {
                    mSourcePlace = place;
                    onSourcePlaceSelect();
                }
            }
        }.execute();
    }
    //-------------------------------------------------------------------------------

    private void showDatePickerDialog(boolean isFirstDate) {
        // Both branches need mFirstDate, so it is defaulted first even when the return date is
        // opened before any departure was picked.
        if (mFirstDate == null) {
            defineFirstDateWithDefaultValues();
        }
        if (isFirstDate) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, mFirstDate.get(Calendar.YEAR),
                    mFirstDate.get(Calendar.MONTH), mFirstDate.get(Calendar.DAY_OF_MONTH));
            // The earliest date is now plus the hour limit; at 23:00 with a limit of 2 hours the
            // earliest selectable date is the next day.
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.HOUR_OF_DAY, mReservationHourLimit);
            datePickerDialog.setMinDate(minDate);
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.primary));
            datePickerDialog.show(getFragmentManager(), FIRST_DATE_DIALOG_TAG);
        } else {
            if (mSecondDate == null) {
                // A new return calendar takes the current year and month, the departure's day of
                // month and hour, and zeroed minutes, seconds and milliseconds.
                mSecondDate = Calendar.getInstance();
                mSecondDate.set(Calendar.DAY_OF_MONTH, mFirstDate.get(Calendar.DAY_OF_MONTH));
                mSecondDate.set(Calendar.HOUR_OF_DAY, mFirstDate.get(Calendar.HOUR_OF_DAY));
                mSecondDate.set(Calendar.MINUTE, 0);
                mSecondDate.set(Calendar.SECOND, 0);
                mSecondDate.set(Calendar.MILLISECOND, 0);
            }
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, mSecondDate.get(Calendar.YEAR),
                    mSecondDate.get(Calendar.MONTH), mSecondDate.get(Calendar.DAY_OF_MONTH));
            Calendar minDate = Calendar.getInstance();
            // The return picker cannot go before the departure day; a copy is passed so the picker
            // gets its own Calendar instead of mFirstDate.
            minDate.setTimeInMillis(mFirstDate.getTimeInMillis());
            datePickerDialog.setMinDate(minDate);
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.primary));
            datePickerDialog.show(getFragmentManager(), SECOND_DATE_DIALOG_TAG);
        }
    }
    //-------------------------------------------------------------------------------

    private void showTimePickerDialog(boolean isFirstDate) {
        if (isFirstDate) {
            Calendar current = Calendar.getInstance();
            Calendar firstDateStart = Calendar.getInstance();
            firstDateStart.setTimeInMillis(mFirstDate.getTimeInMillis());
            firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
            firstDateStart.set(Calendar.MINUTE, 0);
            firstDateStart.set(Calendar.SECOND, 0);
            // hourDiff is the rounded-up number of hours from now to midnight of the chosen day,
            // and the earliest time is the limit minus that. At 09:20 with a limit of 2, today
            // gives ceil(-9.33) = -9 and a minimum of 2 - (-9) = 11:00; tomorrow gives ceil(14.67)
            // = 15, not below 2, so there is no minimum. With a limit of 24, tomorrow gives 24 -
            // 15 = 09:00.
            long hourDiff = (long) Math.ceil(((double) (firstDateStart.getTimeInMillis() - current.getTimeInMillis())) / (1000 * 60 * 60));
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, mFirstDate.get(Calendar.HOUR_OF_DAY),
                    mFirstDate.get(Calendar.MINUTE), true);
            if (hourDiff < mReservationHourLimit) {
                timePickerDialog.setMinTime(new Timepoint((int) (mReservationHourLimit - hourDiff), 0, 0));
            }
            timePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.primary));
            timePickerDialog.show(getFragmentManager(), FIRST_DATE_DIALOG_TAG);
        } else {
            Calendar firstDate = Calendar.getInstance();
            firstDate.setTimeInMillis(mFirstDate.getTimeInMillis());
            Calendar secondDateStart = Calendar.getInstance();
            secondDateStart.setTimeInMillis(mSecondDate.getTimeInMillis());
            secondDateStart.set(Calendar.HOUR_OF_DAY, 0);
            secondDateStart.set(Calendar.MINUTE, 0);
            secondDateStart.set(Calendar.SECOND, 0);

            // doubleTripHours is the rounded-up hours from midnight of the return day to the
            // departure. A return on the departure day with departure 14:30 gives ceil(14.5) = 15,
            // so the earliest return time is 15:00; a later return day gives a negative value and
            // no minimum.
            int doubleTripHours = (int) Math.ceil(((double) (firstDate.getTimeInMillis() - secondDateStart.getTimeInMillis())) / (1000 * 60 * 60));
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, mSecondDate.get(Calendar.HOUR_OF_DAY),
                    mSecondDate.get(Calendar.MINUTE), true);
            if (doubleTripHours > 0) {
                timePickerDialog.setMinTime(new Timepoint(doubleTripHours, 0, 0));
            }
            timePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.primary));
            timePickerDialog.show(getFragmentManager(), SECOND_DATE_DIALOG_TAG);
        }
    }
    //-------------------------------------------------------------------------------

    private void sendReservationRouteRequest() {
        // Cleared first so validate() rejects Continue while the new route is pending; only a
        // reply with positive distance sets it again.
        mIsRouteReceived = false;
        ReservationRouteRequest request = new ReservationRouteRequest();
        // As in the plan request, each end goes as its place id when present, otherwise as its
        // LatLng.
        if (TextUtils.isEmpty(mSourcePlace.getPlaceId())) {
            request.setSource(mSourcePlace.getLatLng());
        } else {
            request.setSourcePlaceId(mSourcePlace.getPlaceId());
        }
        if (TextUtils.isEmpty(mDestinationPlace.getPlaceId())) {
            request.setDest(mDestinationPlace.getLatLng());
        } else {
            request.setDestPlaceId(mDestinationPlace.getPlaceId());
        }
        sendRequest(request);
    }
    //-------------------------------------------------------------------------------

    private void refreshDateText(boolean isFirstDate) {
        // Both formats use the default locale: the day number, full month name and full weekday
        // name, then the 24-hour time. A null calendar shows the placeholder label and an empty
        // time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM EEEE");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Date date;
        if (isFirstDate) {
            if (mFirstDate == null) {
                tvFirstDate.setText(R.string.main_activity_select_first_date_label);
                tvFirstTime.setText("");
            } else {
                date = mFirstDate.getTime();
                String dateText = dateFormat.format(date);
                String timeText = timeFormat.format(date);
                tvFirstDate.setText(dateText);
                tvFirstTime.setText(timeText);
            }
        } else {
            if (mSecondDate == null) {
                tvSecondDate.setText(R.string.main_activity_select_second_date_label);
                tvSecondTime.setText("");
            } else {
                date = mSecondDate.getTime();
                String dateText = dateFormat.format(date);
                String timeText = timeFormat.format(date);
                tvSecondDate.setText(dateText);
                tvSecondTime.setText(timeText);
            }
        }
    }
    //-------------------------------------------------------------------------------

    private void showLogoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.main_activity_logout_alert_message);
        // Only the positive button logs out; the negative button has no listener and just closes
        // the dialog.
        builder.setPositiveButton(R.string.main_activity_logout_alert_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton(R.string.main_activity_logout_alert_negative_button, null);
        builder.create().show();
    }
    //-------------------------------------------------------------------------------

    private void logout() {
        // Clears the stored customer id and the push token flag, so checkPushTokenSentToServer
        // will upload the token again for the next profile. It then drops the app-wide profile and
        // signs out of mFacebookLoginManager when signed in, and refreshProfile rebuilds the
        // drawer as a guest.
        Preference.getInstance(context).removeCustomerId();
        Preference.getInstance(MainActivity.this).setPushTokenSentToServer(false);
        getApp().setProfile(null);
        if (mFacebookLoginManager.isLoggedIn()) {
            mFacebookLoginManager.logout();
        }
        refreshProfile();
        snackbar(R.string.main_activity_logout_successfull_snackbar_message);
    }
    //-------------------------------------------------------------------------------

    private void checkLocationPermission(boolean request) {
        // A granted permission is reported to the map, which only then uses the location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mapView.onLocationPermissionGranted();
        } else if (request) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationPermissionAlert(false);
        } else {
            showLocationPermissionAlert(true);
        }
    }
    //-------------------------------------------------------------------------------

    private void checkLocationSettings() {
        // Armed before the settings check, so the camera moves as soon as the first location
        // arrives once the user turns location on.
        mapView.setMoveToCurrentLocationOnFirstLocationChange(true);
        LocationRequest locationRequest = mapView.getLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws the failure as ApiException; a successful check needs no
                    // action here.
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // The system dialog's outcome comes back to onActivityResult under
                        // REQUEST_ENABLE_LOCATION_SERVICES.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION_SERVICES);
                            } catch (IntentSender.SendIntentException e) {
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        // Settings cannot be fixed through a dialog here, so only a message is
                        // shown; other status codes are ignored.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            snackbar(R.string.enable_location_services_alert_message);
                            break;
                    }
                }
            }
        });
    }
    //-------------------------------------------------------------------------------

    private void showLocationPermissionAlert(final boolean neverAskAgainChecked) {
        // Not cancelable, so the user must either grant access or leave; the negative button
        // finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.main_activity_my_location_permission_alert_message);
        builder.setPositiveButton(R.string.main_activity_my_location_permission_alert_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After a never-ask-again denial only the app settings screen can grant the
                // permission, and its return is handled in onActivityResult; otherwise the system
                // prompt is shown again.
                if (neverAskAgainChecked) {
                    IntentUtils.startAppDetailsSettings(activity, REQUEST_LOCATION_PERMISSION);
                } else {
                    checkLocationPermission(true);
                }
            }
        });
        builder.setNegativeButton(R.string.main_activity_my_location_permission_alert_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }
    //-------------------------------------------------------------------------------

    private void resizeMapViewContainer() {
        // Round trips shrink the map because the return-date row takes its space; both heights
        // come from onLayoutCreate.
        if (mIsRoundTripSelected) {
            rlMapViewContainer.startAnimation(new ResizeAnimation(rlMapViewContainer, mMapViewCollapsedHeight));
        } else {
            rlMapViewContainer.startAnimation(new ResizeAnimation(rlMapViewContainer, mMapViewExpandedHeight));
        }
    }
    //-------------------------------------------------------------------------------

    private void refreshProfile() {
        // Login shows only for guests; profile, reservations and logout show only when logged in.
        mProfile = getApp().getProfile();
        if (mProfile == null) {
            navigationView.getMenu().findItem(R.id.miLogin).setVisible(true);
            navigationView.getMenu().findItem(R.id.miLogout).setVisible(false);
            navigationView.getMenu().findItem(R.id.miProfile).setVisible(false);
            navigationView.getMenu().findItem(R.id.miReservations).setVisible(false);
            navigationView.getMenu().findItem(R.id.miInvitation).setVisible(false);
            navigationView.getMenu().findItem(R.id.miCampaigns).setVisible(false);

            ivProfilePicture.setVisibility(View.GONE);
            ivLogo.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
            ibActiveReservation.setVisibility(View.GONE);
            tvActiveReservationsCount.setVisibility(View.GONE);
        } else {
            navigationView.getMenu().findItem(R.id.miLogin).setVisible(false);
            navigationView.getMenu().findItem(R.id.miLogout).setVisible(true);
            navigationView.getMenu().findItem(R.id.miProfile).setVisible(true);
            navigationView.getMenu().findItem(R.id.miReservations).setVisible(true);
            // Corporate profiles never see invitations or campaigns, even when logged in.
            if (mProfile.isCorporate()) {
                navigationView.getMenu().findItem(R.id.miInvitation).setVisible(false);
                navigationView.getMenu().findItem(R.id.miCampaigns).setVisible(false);
            } else {
                navigationView.getMenu().findItem(R.id.miInvitation).setVisible(true);
                navigationView.getMenu().findItem(R.id.miCampaigns).setVisible(true);
            }

            tvName.setVisibility(View.VISIBLE);
            tvName.setText(mProfile.getName() + " " + mProfile.getSurname());
            // The default photo shows until the callback delivers the bitmap; without a
            // mFacebookLoginManager session the logo is shown instead of a picture.
            if (mFacebookLoginManager.isLoggedIn()) {
                ivProfilePicture.setImageResource(R.drawable.default_user_photo);
                ivProfilePicture.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.GONE);
                mFacebookLoginManager.getProfilePicture(activity, new ProfilePictureCallback() {
                    @Override
                    public void onProfilePictureReceive(Bitmap bitmap) {
                        ivProfilePicture.setImageBitmap(bitmap);
                    }
                });
            } else {
                ivProfilePicture.setVisibility(View.GONE);
                ivLogo.setVisibility(View.VISIBLE);
            }
        }
    }
    //-------------------------------------------------------------------------------

    private void checkPushTokenSentToServer() {
        // Uploads the token only when it is not marked as sent and one is available; getToken
        // returns null while no token exists yet, and the PN_TOKEN reply sets the flag.
        boolean isPushTokenSent = Preference.getInstance(context).isPushTokenSentToServer();
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        if (!isPushTokenSent && pushToken != null) {
            PnTokenAddRequest request = new PnTokenAddRequest();
            request.setToken(pushToken);
            request.setCustomerId(mProfile.getCustomerId());
            sendRequest(request);
        }
    }
    //-------------------------------------------------------------------------------

    private void handleReservationRouteResponse(ReservationRouteResponse response) {
        // A zero or negative distance counts as no route, so the header and footer stay as they
        // are and Continue stays blocked.
        if (response.getDistance() > 0) {
            mIsRouteReceived = true;
            mapView.setRoute(response.getDistance(), response.getDuration(), response.getPolyline());
            // The header moves up by twice its height, off the top, while the footer is made
            // visible and slides from its offscreen position set in onLayoutCreate to 0.
            rlHeader.animate().setDuration(500).translationY(-rlHeader.getHeight() * 2);
            rlFooter.setVisibility(View.VISIBLE);
            rlFooter.animate().setDuration(500).translationY(0).start();
            resizeMapViewContainer();
        } else {
            mIsRouteReceived = false;
        }
    }
    //-------------------------------------------------------------------------------

    private void defineFirstDateWithDefaultValues() {
        // Rounds now down to the hour and adds the hour limit; at 09:47 with a limit of 2 the
        // default departure is 11:00.
        mFirstDate = Calendar.getInstance();
        mFirstDate.set(Calendar.MINUTE, 0);
        mFirstDate.set(Calendar.SECOND, 0);
        mFirstDate.set(Calendar.MILLISECOND, 0);
        mFirstDate.add(Calendar.HOUR_OF_DAY, mReservationHourLimit);
    }
    //-------------------------------------------------------------------------------

    private void startTrackingActivity() {
        // Uses the driver-on-road reservation from the last list reply.
        Intent intent = new Intent(context, TrackingActivity.class);
        intent.putExtra(TrackingActivity.EXTRA_RESERVATION, mDriverOnRoadReservation);
        startActivity(intent);
    }
    //-------------------------------------------------------------------------------

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a Notification extra are ignored.
            Notification notification = (Notification) intent.getSerializableExtra("EXTRA_NOTIFICATION");
            if (notification == null) {
                return;
            }
            // Only pn types 0 and 1 set the badge label to the notification's own count and open a
            // NotificationDialog; other types do nothing here.
            if (notification.getPnType() == 0 || notification.getPnType() == 1) {
                tvActiveReservationsCount.setVisibility(View.VISIBLE);
                tvActiveReservationsCount.setText("" + notification.getBadge());
                NotificationDialog.newInstance(notification).show(getSupportFragmentManager(), null);
            }
        }
    };
}
