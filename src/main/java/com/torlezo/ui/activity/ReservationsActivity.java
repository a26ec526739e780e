/*
 * Shows the customer's reservations in an expandable list where only one group stays open, and
 * lets each row call the driver or the call centre, cancel after a confirmation, repeat the route
 * in MainActivity or open the rating screen. The list comes from the launch intent or, when that
 * is empty, from a RESERVATION_LIST request for the stored customer id; onSuccessResponse rebinds
 * the adapter and expands the target reservation. Every call goes through callPhone, which
 * remembers the number so the permission result and the return from app settings can dial it
 * again. While started, a receiver reloads the list when certain pushes arrive.
 */
package com.torlezo.ui.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.content.model.Notification;
import com.torlezo.content.model.Place;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Reservation;
import com.torlezo.network.request.CancelOrderRequest;
import com.torlezo.network.request.ReservationListRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.ReservationListResponse;
import com.torlezo.ui.adapter.ReservationsListAdapter;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ReservationsActivity extends BaseActivity {

    /**
     * Serialized ArrayList of Reservation; defineObjects casts it to ArrayList and falls back to
     * an empty list when absent, which then makes onLayoutCreate fetch the list from the server.
     */
    public static final String EXTRA_RESERVATIONS = "EXTRA_RESERVATIONS";
    /**
     * A Reservation whose id picks the group to expand; when set it wins over any notification id.
     */
    public static final String EXTRA_SELECTED_RESERVATION = "EXTRA_SELECTED_RESERVATION";
    /**
     * Any value other than -1 also makes Up clear the task and open MainActivity instead of simply
     * finishing.
     */
    public static final String EXTRA_RESERVATION_ID = "EXTRA_RESERVATION_ID"; //used for notification

    /**
     * Shared by the runtime permission request and the app-details settings shortcut.
     * onRequestPermissionsResult and onActivityResult match on it.
     */
    private final int REQUEST_PHONE_CALL = 9;

    /**
     * Read once from Preference and sent with every list request.
     */
    private int mCustomerId;
    private List<Reservation> mReservations;
    private Reservation mSelectedReservation;

    /**
     * Set at the start of each call attempt so a later grant, or a return from settings, dials the
     * same number again.
     */
    private String mLastCallingPhoneNumber;

    /**
     * Set when a request comes back denied with no rationale to show ("don't ask again"): the
     * system asks no more, so callPhone offers the app settings instead.
     */
    private boolean mIsCallPermissionDeniedForGood;

    /**
     * -1 means the screen was not opened from a notification. A push received here replaces it;
     * where Up navigates is decided by the launch intent alone.
     */
    private int mNotificationReservationId;

    private Toolbar toolbar;
    private ExpandableListView expListView;
    private TextView tvNoReservation;

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        expListView = findViewById(R.id.expListView);
        tvNoReservation = findViewById(R.id.tvNoReservation);
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        mCustomerId = Preference.getInstance(context).getCustomerId();

        mReservations = (ArrayList<Reservation>) getIntent().getSerializableExtra(EXTRA_RESERVATIONS);
        if (mReservations == null) {
            mReservations = new ArrayList<>();
        }
        mSelectedReservation = (Reservation) getIntent().getSerializableExtra(EXTRA_SELECTED_RESERVATION);

        // -1 is the default when the extra is absent.
        mNotificationReservationId = getIntent().getIntExtra(EXTRA_RESERVATION_ID, -1);
    }

    @Override
    public void bindEvents() {
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Kept inside the listener across expansions; -1 until the first expand. Example:
            // expanding group 2 and then group 5 collapses 2 and records 5, while re-expanding 5
            // collapses nothing.
            int lastExpandedGroupIndex = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedGroupIndex != -1 && groupPosition != lastExpandedGroupIndex) {
                    expListView.collapseGroup(lastExpandedGroupIndex);
                }
                lastExpandedGroupIndex = groupPosition;
            }
        });
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter gets mOnActionButtonClickListener, so every row button is routed back to
        // this activity.
        expListView.setAdapter(new ReservationsListAdapter(this, mReservations, mOnActionButtonClickListener));

        // Stays hidden even for an empty starting list; the empty message is shown only after a
        // server reply comes back empty.
        tvNoReservation.setVisibility(View.GONE);

        // Only the selected extra is checked here; a notification id on its own is expanded once
        // the server list arrives.
        if (mSelectedReservation != null) {
            expandSelectedReservation();
        }
    }

    @Override
    public void onLayoutCreate() {
        //remove badge count which is appeared on the launcher icon.
        ShortcutBadger.removeCount(context);
        // Keeps the stored badge count in step with the launcher badge just cleared.
        Preference.getInstance(context).setBadgeCount(0);
        cancelNotification();

        // A list passed in the intent is shown as is, with no server reload.
        if (mReservations.isEmpty()) {
            sendReservationListRequest();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so pushes broadcast while the screen is
        // stopped are not seen; RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        registerReceiver(mNotificationReceiver, new IntentFilter("ACTION_NOTIFICATION_RECEIVED"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must pair with the registration in onStart, since unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // From a notification, Up starts MainActivity in a fresh task (NEW_TASK with
            // CLEAR_TASK removes every activity of the current task); otherwise finish returns to
            // the caller.
            if (getIntent().getIntExtra(EXTRA_RESERVATION_ID, -1) == -1) {
                finish();
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reservations;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as not granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (requestCode == REQUEST_PHONE_CALL) {
            if (granted) {
                callPhone(mLastCallingPhoneNumber);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                mIsCallPermissionDeniedForGood = true;
                // With the flag set, this retry goes straight to the settings dialog rather than a
                // new system request.
                callPhone(mLastCallingPhoneNumber);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings: the remembered number is dialled if calls were allowed there.
        if (requestCode == REQUEST_PHONE_CALL && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callPhone(mLastCallingPhoneNumber);
        }
    }


    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        if (method == ServiceMethod.RESERVATION_LIST) {
            // The whole list is replaced and a new adapter is bound on it.
            mReservations = ((ReservationListResponse) response).getReservations();

            expListView.setAdapter(new ReservationsListAdapter(this, mReservations, mOnActionButtonClickListener));

            // Runs after every load, so the target from the extras or from a push is expanded
            // again on each reload.
            if (mSelectedReservation != null || mNotificationReservationId != -1) {
                expandSelectedReservation();
            }

            // Example: a reply with zero reservations shows the empty message; one or more hide
            // it.
            if (mReservations.isEmpty()) {
                tvNoReservation.setVisibility(View.VISIBLE);
            } else {
                tvNoReservation.setVisibility(View.GONE);
            }

        } else if (method == ServiceMethod.CANCEL_ORDER) {
            toast(R.string.reservations_activity_reservation_canceled_toast_message);
            // Reloads so the cancelled reservation appears in its new state.
            sendReservationListRequest();
            Analytics.cancelReservation(context);
        }
    }

    /**
     * Looks up the target id, the selected reservation first, then the notification id, and
     * expands the first group whose reservation has that id. Example: selected id 12 with
     * notification id 40 searches for 12; when no group matches, nothing is expanded.
     */
    private void expandSelectedReservation() {
        int reservationId = -1;

        if (mSelectedReservation != null) {
            reservationId = mSelectedReservation.getReservationId();
        } else if (mNotificationReservationId != -1) {
            reservationId = mNotificationReservationId;
        }

        for (int i = 0; i < mReservations.size(); i++) {
            // Groups are in the adapter's order (active first, then past), not the server's.
            if (((Reservation) expListView.getExpandableListAdapter().getGroup(i)).getReservationId() == reservationId) {
                expListView.expandGroup(i);
                // Copied into a local so the Runnable can capture it.
                int index = i;
                // Posted so the selection runs on a later pass of the UI thread, after the
                // expansion above has been laid out.
                expListView.post(new Runnable() {
                    @Override
                    public void run() {
                        expListView.setSelectedGroup(index);
                    }
                });
                break;
            }
        }
    }

    /**
     * The reply is handled by the RESERVATION_LIST branch of onSuccessResponse.
     */
    private void sendReservationListRequest() {
        ReservationListRequest request = new ReservationListRequest();
        request.setCustomerId(mCustomerId);
        sendRequest(request);
    }

    /**
     * Receives the adapter's per-row button taps; each handler gets the row's Reservation except
     * the call-centre one, which needs none.
     */
    private ReservationsListAdapter.OnActionButtonClickListener mOnActionButtonClickListener = new ReservationsListAdapter.OnActionButtonClickListener() {
        @Override
        public void onCallDriverButtonClick(Reservation reservation) {
            callPhone(reservation.getDriverPhone());
            Analytics.callDriver(context);
        }

        @Override
        public void onCallCenterButtonClick() {
            // Taken from resources, so it is the same for every reservation.
            String callCenterNumber = getString(R.string.call_center_number);
            callPhone(callCenterNumber);
            Analytics.callCenter(context);
        }

        @Override
        public void onCancelButtonClick(final Reservation reservation) {
            // Only the positive button sends CancelOrderRequest, whose reply lands in the
            // CANCEL_ORDER branch; the negative button has no listener and just dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.reservations_activity_cancel_order_alert_message);
            builder.setPositiveButton(R.string.reservations_activity_cancel_order_alert_positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CancelOrderRequest request = new CancelOrderRequest();
                    request.setReservationId(reservation.getReservationId());
                    sendRequest(request);
                }
            });
            builder.setNegativeButton(R.string.reservations_activity_cancel_order_alert_negative_button, null);
            showDialog(builder.create());
        }

        @Override
        public void onRepeatButtonClick(Reservation reservation) {
            // Rebuilds the source and destination as Places from the reservation's stored fields
            // so MainActivity opens with the same route; this screen is not finished and stays on
            // the back stack.
            Place sourcePlace = new Place();
            sourcePlace.setDisplayName(reservation.getSourcePlace());
            sourcePlace.setAddress(reservation.getSourceShortAddress());
            sourcePlace.setLatitude(reservation.getSourceLat());
            sourcePlace.setLongitude(reservation.getSourceLong());

            Place destPlace = new Place();
            destPlace.setDisplayName(reservation.getDestPlace());
            destPlace.setAddress(reservation.getDestShortAddress());
            destPlace.setLatitude(reservation.getDestLat());
            destPlace.setLongitude(reservation.getDestLong());

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_SOURCE_PLACE, sourcePlace);
            intent.putExtra(MainActivity.EXTRA_DESTINATION_PLACE, destPlace);
            startActivity(intent);

            Analytics.repeatReservation(context);
        }

        @Override
        public void onRateButtonClick(Reservation reservation) {
            startRatingActivity(reservation);
        }
    };

    /**
     * Dials at once when CALL_PHONE is granted, otherwise shows the settings dialog or asks the
     * system. Example: first tap, no rationale, flag false, so a system request goes out; a "don't
     * ask again" denial sets the flag and calls back here, now showing the settings dialog.
     */
    private void callPhone(String phoneNumber) {
        mLastCallingPhoneNumber = phoneNumber;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            IntentUtils.callPhone(context, phoneNumber);
        } else {
            // When a rationale should be shown, or the permission was denied for good, the user is
            // pointed to the app settings screen instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) || mIsCallPermissionDeniedForGood) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.main_activity_call_permission_alert_message);
                builder.setPositiveButton(R.string.main_activity_call_permission_alert_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app settings with REQUEST_PHONE_CALL, so onActivityResult can
                        // redial on return.
                        IntentUtils.startAppDetailsSettings(activity, REQUEST_PHONE_CALL);
                    }
                });
                builder.setNegativeButton(R.string.main_activity_call_permission_alert_negative_button, null);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
            }
        }
    }

    private void cancelNotification() {
        // Removes any notification this app posted under the fixed id 93874; nothing happens if
        // none is showing.
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(93874);
    }

    private void startRatingActivity(Reservation reservation) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.putExtra(RatingActivity.EXTRA_RESERVATION, reservation);
        startActivity(intent);
    }

    /**
     * For matching push types, stores the pushed reservation id as the expansion target and
     * reloads the list; a selected reservation from the intent still takes priority in
     * expandSelectedReservation.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Notification notification = (Notification) intent.getSerializableExtra("EXTRA_NOTIFICATION");
            // reload the list only for push types 0 and 1
            if (notification.getPnType() == 0 ||
                    notification.getPnType() == 1) {
                mNotificationReservationId = notification.getReservationId();
                sendReservationListRequest();
            }
        }
    };
}
