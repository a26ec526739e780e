/*
 * Shows a rating form for one reservation and sends its star count and comment to the server.
 * defineObjects reads either a whole Reservation or only a reservation id from the intent, and
 * setProperties shows the details card or hides it. If only the id came, onLayoutCreate asks for
 * the customer's reservation list, and onSuccessResponse fills the card when it finds the matching
 * id. The send button checks that a star was chosen before posting; a successful rating and every
 * way out (up arrow, back) go through close(), which uses the -1 id sentinel to decide whether
 * MainActivity must be started.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Reservation;
import com.torlezo.network.request.RateReservationRequest;
import com.torlezo.network.request.ReservationListRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.ReservationListResponse;

/**
 * Lets the user rate a finished ride with one to five stars and a comment. It opens either with the Reservation (from the reservation
 * list or tracking) or with only its id from a "reservation completed" notification; then the
 * reservation is looked up in the customer's reservation list, and leaving the screen opens
 * MainActivity, since nothing is below it.
 */
public class RatingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: EXTRA_RESERVATION must hold a Serializable Reservation, and
     * EXTRA_NOTIFICATION_RESERVATION_ID an int id.
     */
    public static final String EXTRA_RESERVATION = "extra.Reservation";
    public static final String EXTRA_NOTIFICATION_RESERVATION_ID = "extra.NotificationReservationId";

    private Toolbar toolbar;
    private LinearLayout llReservation;
    private TextView tvSource;
    private TextView tvDestination;
    private TextView tvDepartureTime;
    private TextView tvDriverName;
    private TextView tvVehicle;
    private RatingBar ratingBar;
    private EditText etComment;
    private Button btnSend;

    /**
     * Null until it is passed in the intent or found in the reservation list response;
     * showReservation must not run while it is null.
     */
    private Reservation mReservation;
    /**
     * -1 when not opened from a notification.
     */
    private int mNotificationReservationId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rating;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        llReservation = findViewById(R.id.llReservation);
        tvSource = findViewById(R.id.tvSource);
        tvDestination = findViewById(R.id.tvDestination);
        tvDepartureTime = findViewById(R.id.tvDepartureTime);
        tvDriverName = findViewById(R.id.tvDriverName);
        tvVehicle = findViewById(R.id.tvVehicle);
        ratingBar = findViewById(R.id.ratingBar);
        etComment = findViewById(R.id.etComment);
        btnSend = findViewById(R.id.btnSend);
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // An absent extra yields null here, which sends setProperties down the hidden-card branch.
        mReservation = (Reservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);
        // The default of -1 is the sentinel that onLayoutCreate, sendRateReservationRequest and
        // close all test.
        mNotificationReservationId = getIntent().getIntExtra(EXTRA_NOTIFICATION_RESERVATION_ID, -1);
    }

    @Override
    public void bindEvents() {
        btnSend.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the action bar exists here for the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mReservation != null) {
            showReservation();
        } else {
            // The card stays hidden until onSuccessResponse finds the reservation; rating still
            // works without it.
            llReservation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLayoutCreate() {
        // The list is fetched only when the id came alone; if a Reservation object was also
        // passed, it is used as is and no request is made.
        if (mReservation == null && mNotificationReservationId != -1) {
            ReservationListRequest request = new ReservationListRequest();
            request.setCustomerId(Preference.getInstance(context).getCustomerId());
            sendRequest(request);
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        if (method == ServiceMethod.RESERVATION_LIST) {
            // Scans every reservation and matches on the notification id; if none matches, the
            // card stays hidden and mReservation stays null.
            for (Reservation reservation : ((ReservationListResponse) response).getReservations()) {
                if (reservation.getReservationId() == mNotificationReservationId) {
                    mReservation = reservation;
                    showReservation();
                }
            }
        } else if (method == ServiceMethod.RATE_RESERVATION) {
            // A successful rating toasts and then leaves through close(), so a notification launch
            // still lands on MainActivity.
            toast(R.string.rating_activity_success_message);
            close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as back, so both honour the notification case.
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called; close() ends with finish(), which does the back navigation itself.
        close();
    }

    @Override
    public void onClick(View view) {
        if (view == btnSend) {
            // A rating of 0 means no star was chosen, so the request is not sent and only a
            // message is shown.
            if (ratingBar.getRating() == 0) {
                toast(R.string.rating_activity_rating_validation);
                return;
            }
            sendRateReservationRequest();
        }
    }

    /**
     * From a notification the reservation may not be loaded yet; its id is known all the same.
     */
    private void sendRateReservationRequest() {
        RateReservationRequest request = new RateReservationRequest();
        request.setReservationId(mReservation != null ? mReservation.getReservationId() : mNotificationReservationId);
        // getRating returns a float, and the cast drops any fraction, so 3.5 is sent as 3.
        request.setRate((int) ratingBar.getRating());
        // Leading and trailing spaces are removed; an untouched field sends an empty string.
        request.setComment(etComment.getText().toString().trim());
        sendRequest(request);
    }

    private void showReservation() {
        // Made visible here because setProperties may have hidden the card when only an id was
        // known.
        llReservation.setVisibility(View.VISIBLE);
        tvSource.setText(mReservation.getSourcePlace());
        tvDestination.setText(mReservation.getDestPlace());
        tvDepartureTime.setText(mReservation.getDepartureTime());
        tvDriverName.setText(mReservation.getDriverName());
        // Model and plate are joined by a single space on one line.
        tvVehicle.setText(mReservation.getVehicleModel() + " " + mReservation.getVehiclePlate());
    }

    /**
     * From a notification there is no screen below this one, so MainActivity opens in a fresh task.
     */
    private void close() {
        if (mNotificationReservationId != -1) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task, so MainActivity becomes its root
            // and back from it leaves the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Runs in both cases; when not opened from a notification, finishing returns to the screen
        // below.
        finish();
    }
}
