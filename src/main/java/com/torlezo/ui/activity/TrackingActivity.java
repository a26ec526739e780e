/*
 * Shows the driver's details and a live vehicle map for one reservation while polling the server.
 * The reservation comes from EXTRA_RESERVATION or, when EXTRA_RESERVATION_ID is given, from the
 * matching entry in a reservation-list reply. Once the map fragment reports ready, a Timer posts a
 * reservation-list request and a vehicle-location request to the main thread every five seconds.
 * Dragging the map cancels the timer, and the end of a drag restarts it after a five-second delay.
 * Replies move the vehicle marker, refresh the driver panel and open the rating screen when the
 * reservation is completed.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Reservation;
import com.torlezo.network.request.GetVehicleLocationRequest;
import com.torlezo.network.request.ReservationListRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.GetVehicleLocationResponse;
import com.torlezo.network.response.ReservationListResponse;
import com.torlezo.ui.fragment.TrackingMapFragment;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrackingActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_RESERVATION_ID  = "extra.ReservationId";
    public static final String EXTRA_RESERVATION     = "extra.Reservation";
    /**
     * Period of the polling timer.
     */
    private static final int   GET_LOCATION_INTERVAL = 5000;   //ms
    /**
     * Start delay used once a drag ends, so location replies wait five seconds before they update
     * the map again.
     */
    private static final int   GET_LOCATION_DELAY    = 5000;   //ms
    @BindView(R.id.flMap)
    FrameLayout flMap;
    @BindView(R.id.tvName)
    TextView    tvName;
    @BindView(R.id.tvPlate)
    TextView    tvPlate;
    @BindView(R.id.ivPicture)
    ImageView   ivPicture;
    @BindView(R.id.fabCall)
    FloatingActionButton fabCall;
    @BindView(R.id.toolbar)
    Toolbar              toolbar;
    private TrackingMapFragment frTrackingMap;
    /**
     * Set once the pickup marker is drawn, so the reply handler does not add it a second time.
     */
    private boolean mIsUserMarkerDrawnToMap;
    private boolean mIsMapReady;
    /**
     * -1 means no notification id was given; any other value makes back and up open MainActivity
     * in a fresh task and triggers a list request at start.
     */
    private int     mNotificationReservationId;
    private Reservation mReservation;
    private Timer                       mTimer;
    private TimerTask                   mDoAsynchronousTask;
    /**
     * Initial delay for the next startTracking(): 0 for the first run, then GET_LOCATION_DELAY
     * after any drag, and it stays at that value afterwards.
     */
    private int                         mGetLocationDelay;
    private Picasso                     mPicasso;
    private TrackingMapFragment.Callback mCallback = new TrackingMapFragment.Callback() {
        @Override
        public void onTrackingMapReady() {

            // Recorded so a later list reply can draw the user marker itself when the reservation
            // arrives after the map.
            mIsMapReady = true;

            // mReservation may have been initialized at the defineObjects() method.
            if (mReservation != null) {

                frTrackingMap.addUserMarkerToMap(mReservation.getSourceLat(), mReservation.getSourceLong());
                mIsUserMarkerDrawnToMap = true;
            }

            // Polling begins only here or after a drag, so no location reply comes in before the
            // map is ready.
            startTracking();
        }

        @Override
        public void onTrackingMapDragging() {
            if (mTimer != null) {
                // If the user starts dragging the map, we will cancel timer
                // in order to avoid getting vehicle location.
                mTimer.cancel();
            }
        }

        @Override
        public void onTrackingMapDragged() {
            // Wait 5 seconds before get driver location.
            mGetLocationDelay = GET_LOCATION_DELAY;

            // startTracking builds a new Timer, because a cancelled java.util.Timer cannot be
            // scheduled again.
            startTracking();
        }
    };
    @Override
    public void defineObjects(Bundle savedInstanceState) {

        mNotificationReservationId = getIntent().getIntExtra(EXTRA_RESERVATION_ID, -1);
        frTrackingMap = new TrackingMapFragment();
        mReservation = (Reservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);
        mPicasso = Picasso.with(context);

        // No delay before the first location request.
        mGetLocationDelay = 0;
    }

    @Override
    public void bindEvents() {

        frTrackingMap.setCallback(mCallback);
        fabCall.setOnClickListener(this);
    }

    @Override
    public void setProperties() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mReservation != null) {
            // When the reservation came with the intent, the driver details appear at once;
            // otherwise they appear after the first list reply.
            refreshDriverUI();
        }

        // Requests the list right away so the panel can be filled before the first timer tick.
        if (mNotificationReservationId != -1) {
            sendReservationListRequest();
        }

        // The fragment reports readiness through mCallback, which is where tracking starts.
        replaceFragment(flMap, frTrackingMap, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tracking;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (fabCall == v) {
            startDialActivity();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // When opened from a notification, up clears the task and opens MainActivity instead of
        // returning.
        if (mNotificationReservationId != -1) {
            startMainActivity();
            return true;
        }

        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if (mNotificationReservationId != -1) {
            startMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse baseResponse) {
        if (ServiceMethod.GET_VEHICLE_LOCATION == method) {
            handleGetVehicleLocationResponse((GetVehicleLocationResponse) baseResponse);
        } else if (ServiceMethod.RESERVATION_LIST == method) {
            handleReservationListResponse((ReservationListResponse) baseResponse);
        }
    }

    private void startTracking() {

        // Cancels the previous task and Timer so only one schedule is live; without this, each
        // drag-end would add another five-second poll.
        if (mDoAsynchronousTask != null) {
            mDoAsynchronousTask.cancel();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        // Bound to the calling thread's looper, so each tick moves from the Timer's background
        // thread to that thread before the requests are sent.
        final Handler handler = new Handler();
        mTimer = new Timer();

        mDoAsynchronousTask = new TimerTask() {

            @Override
            public void run() {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // The list request goes first so it is still sent when the location
                        // request throws, as it does while mReservation is null; the exception is
                        // dropped and the next tick tries again.
                        try {
                            sendReservationListRequest();
                            sendGetVehicleLocationRequest();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // With mGetLocationDelay 0 the first tick runs at once and then every 5000 ms; after a
        // drag the first tick waits 5000 ms.
        mTimer.schedule(mDoAsynchronousTask, mGetLocationDelay, GET_LOCATION_INTERVAL);
    }

    private void sendGetVehicleLocationRequest() {
        GetVehicleLocationRequest getVehicleLocationRequest = new GetVehicleLocationRequest();
        getVehicleLocationRequest.setReservationId(mReservation.getReservationId());
        sendRequest(getVehicleLocationRequest);
    }

    private void handleGetVehicleLocationResponse(GetVehicleLocationResponse getVehicleLocationResponse) {
        frTrackingMap.updateVehicleLocation(getVehicleLocationResponse.getLocation().getLatitude(), getVehicleLocationResponse.getLocation().getLongitude());
    }

    private void sendReservationListRequest() {
        ReservationListRequest reservationListRequest = new ReservationListRequest();
        reservationListRequest.setCustomerId(getApp().getProfile().getCustomerId());
        sendRequest(reservationListRequest, false);
    }

    private void handleReservationListResponse(ReservationListResponse reservationListResponse) {

        List<Reservation> reservationList = reservationListResponse.getReservations();

        // Matches by the known reservation's id, otherwise by the notification id; for example, id
        // 42 picks the list entry with id 42. The last match wins, and no match leaves
        // mReservation as it was, possibly null.
        int reservationId = mReservation == null ? mNotificationReservationId : mReservation.getReservationId();
        for (Reservation reservation : reservationList) {
            if (reservationId == reservation.getReservationId()) {
                mReservation = reservation;
            }
        }

        if (mReservation != null) {

            // Show driver information on UI.
            refreshDriverUI();

            // When this activity is started from a notification, mReservation is first set here.
            // If the map was already ready then, the user marker has not been drawn yet,
            // so it is added to the tracking map now.
            if (!mIsUserMarkerDrawnToMap && mIsMapReady) {
                mIsUserMarkerDrawnToMap = true;
                frTrackingMap.addUserMarkerToMap(mReservation.getSourceLat(), mReservation.getSourceLong());
            }

            // A completed reservation ends tracking: RatingActivity opens and this activity
            // finishes, and onDestroy then cancels the timer. Replies that come while it finishes
            // open nothing more.
            if (mReservation.isCompleted() && !isFinishing()) {
                startRatingActivity();
            }
        }
    }

    private void startDialActivity() {

        // The dial button does nothing until a reservation is known.
        if (mReservation == null) {
            return;
        }

        Uri uri = Uri.parse("tel:" + mReservation.getDriverPhone());
        Intent i = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(i);
    }

    private void startRatingActivity() {
        Intent ratingIntent = new Intent(context, RatingActivity.class);
        ratingIntent.putExtra(RatingActivity.EXTRA_RESERVATION, mReservation);
        startActivity(ratingIntent);

        finish();
    }

    private void refreshDriverUI() {

        tvName.setText(mReservation.getDriverName());
        tvPlate.setText(mReservation.getVehiclePlate());

        // TextUtils.isEmpty treats null and "" the same, and both show the default photo;
        // otherwise Picasso shows that drawable until the image loads.
        if (TextUtils.isEmpty(mReservation.getDriverProfilePhoto())) {
            ivPicture.setImageResource(R.drawable.default_user_photo);
        } else {
            mPicasso.load(mReservation.getDriverProfilePhoto()).placeholder(R.drawable.default_user_photo).into(ivPicture);
        }
    }

    private void startMainActivity() {

        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards the current task and starts MainActivity as the root
        // of a new one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);

        finish();
    }
}
