/*
 * Runs the splash screen: a logo animation and a one-shot GIF play while the session is prepared,
 * and then it leaves for the next screen. Two tracks run side by side: a delayed message animates
 * the logo to the centre, while the Play services check leads to a token request and, for a known
 * customer, a customer fetch. Only when both tracks are done are the settings and FAQ requests
 * sent, and when both replies are in, doNextStep picks the destination from the notification
 * extras and finishes. Any failed request shows a snackbar whose retry restarts from the token
 * request.
 */
package com.torlezo.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.torlezo.R;
import com.torlezo.constant.Constant;
import com.torlezo.content.Preference;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.request.TokenRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.TokenResponse;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends BaseActivity {

    public static final String EXTRA_RESERVATION_ID = "EXTRA_RESERVATION_ID";
    public static final String EXTRA_IS_RESERVATION_COMPLETED = "EXTRA_IS_RESERVATION_COMPLETED";
    public static final String EXTRA_IS_RESERVATION_STARTED = "EXTRA_IS_RESERVATION_STARTED";

    /**
     * Passed to the Play services error dialog; onActivityResult checks again when it comes back.
     */
    private final int REQUEST_UPDATE_GOOGLE_PLAY_SERVICES = 7;

    @BindView(R.id.root)
    View vRoot;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;
    @BindView(R.id.gifImageView)
    GifImageView gifImageView;
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    /**
     * -1 means no stored customer, so the token reply alone completes the session step.
     */
    private int mCustomerId;
    private GifDrawable mGifDrawable;
    /**
     * -1 when the splash was not launched from a notification.
     */
    private int mNotificationReservationId;
    private boolean mNotificationIsReservationCompleted;
    private boolean mNotificationReservationStarted;
    /**
     * Set by the token or customer step; paired with mIsAnimationFinished, and whichever of the
     * two is set last sends the initial requests.
     */
    private boolean mIsReadyToNextStep;
    private boolean mIsAnimationFinished;
    /**
     * Paired with mIsFaqResponseReceived; whichever reply arrives second calls doNextStep, so
     * their order does not matter.
     */
    private boolean mIsSettingsResponseReceived;
    private boolean mIsFaqResponseReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        mCustomerId = Preference.getInstance(context).getCustomerId();
        mGifDrawable = (GifDrawable) gifImageView.getDrawable();

        mNotificationReservationId = getIntent().getIntExtra(EXTRA_RESERVATION_ID, -1);
        mNotificationIsReservationCompleted = getIntent().getBooleanExtra(EXTRA_IS_RESERVATION_COMPLETED, false);
        mNotificationReservationStarted = getIntent().getBooleanExtra(EXTRA_IS_RESERVATION_STARTED, false);
    }

    @Override
    public void setProperties() {
        // Duration 0 shrinks the logo to 75% at once; the delayed animation grows it back to full
        // size.
        ivLogo.animate().setDuration(0).scaleX(.75f).scaleY(.75f).start();
        mGifDrawable.setLoopCount(1);

        try {
            // If the lookup fails, the error is only logged and the version text stays as laid
            // out.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText("v" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutCreate() {
        // Message 0 after 4000 ms starts the logo move in mLogoAnimationHandler; onDestroy removes
        // it if still pending.
        mLogoAnimationHandler.sendEmptyMessageDelayed(0, 4000);

        checkPlayServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE_GOOGLE_PLAY_SERVICES) {
            // Runs the check again after the user returns from the Play services fix; if it now
            // passes, the token request goes out.
            checkPlayServices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending message so the handler does not run against views of a destroyed
        // activity.
        mLogoAnimationHandler.removeMessages(0);
    }

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        if (method == ServiceMethod.TOKEN) {
            TokenResponse tokenResponse = ((TokenResponse) response);
            // Joined with a space, e.g. type "Bearer" and token "abc" give "Bearer abc".
            String authorizationToken = tokenResponse.getTokenType() + ' ' + tokenResponse.getAccessToken();
            getService().setAuthorizationToken(authorizationToken);

            if (mCustomerId == -1) {
                //new customer
                mIsReadyToNextStep = true;
                if (mIsAnimationFinished) {
                    sendInitialRequests();
                }
            } else {
                sendRequest(new GetCustomerRequest(mCustomerId), false);
            }

        } else if (method == ServiceMethod.GET_CUSTOMER) {
            // Only the arrival of the customer reply matters; its content is not read here.
            mIsReadyToNextStep = true;
            if (mIsAnimationFinished) {
                sendInitialRequests();
            }
        }else if (method == ServiceMethod.SETTINGS){
            mIsSettingsResponseReceived = true;
            if(mIsFaqResponseReceived){
                doNextStep();
            }
        }else if(method == ServiceMethod.GET_FAQ_LIST){
            mIsFaqResponseReceived = true;
            if(mIsSettingsResponseReceived){
                doNextStep();
            }
        }
    }

    @Override
    public void onErrorResponse(ServiceMethod method, String errorMessage) {
        // Used for every failing method, so the retry always starts again from the token request.
        snackbar(R.string.network_connection_error, R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTokenRequest();
            }
        });
    }

    /**
     * Both go out without waiting for each other; their replies may arrive in either order.
     */
    private void sendInitialRequests() {
        sendRequest(ServiceMethod.SETTINGS);
        sendRequest(ServiceMethod.GET_FAQ_LIST);
    }

    /**
     * Without a notification id it opens MainActivity; otherwise completed leads to
     * RatingActivity, started to TrackingActivity, and anything else to ReservationsActivity, with
     * completed winning if both flags are true. The splash finishes in every case, so Back does
     * not return to it.
     */
    private void doNextStep(){
        if (mNotificationReservationId == -1) {
            //go to mainActivity to make new reservation
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            if (mNotificationIsReservationCompleted) {
                Intent intent = new Intent(this, RatingActivity.class);
                intent.putExtra(RatingActivity.EXTRA_NOTIFICATION_RESERVATION_ID, mNotificationReservationId);
                startActivity(intent);
            }else if(mNotificationReservationStarted){
                Intent intent = new Intent(this, TrackingActivity.class);
                intent.putExtra(TrackingActivity.EXTRA_RESERVATION_ID, mNotificationReservationId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ReservationsActivity.class);
                // Only the id is passed, so ReservationsActivity loads the list from the server
                // and expands that reservation.
                intent.putExtra(ReservationsActivity.EXTRA_RESERVATION_ID, mNotificationReservationId);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * Returns true and sends the token request when Play services are available. Otherwise a
     * user-fixable problem shows the Play services dialog, whose cancellation finishes the splash;
     * an error that is not fixable returns false with no dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                Dialog dialog = googleApiAvailability.getErrorDialog(this, resultCode,
                        REQUEST_UPDATE_GOOGLE_PLAY_SERVICES);
                dialog.show();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            return false;
        } else {
            sendTokenRequest();
            return true;
        }
    }

    private void sendTokenRequest() {
        TokenRequest tokenRequest = new TokenRequest();
        // The credentials come from Constant; the reply is handled by the TOKEN branch of
        // onSuccessResponse.
        tokenRequest.setUsername(Constant.getTokenUsername());
        tokenRequest.setPassword(Constant.getTokenPassword());
        tokenRequest.setGrant_type(Constant.TOKEN_GRANT_TYPE);

        sendRequest(tokenRequest);
    }

    private Handler mLogoAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Offset that centres the logo in the root. Example: root height 1000, logo height
            // 200, logo top 100 gives 500 - 100 - 100 = 300 px down.
            int toY = vRoot.getHeight() / 2 - ivLogo.getHeight() / 2 - ivLogo.getTop();
            ivLogo.animate().setDuration(500).translationY(toY).scaleX(1).scaleY(1).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Whichever of this flag and mIsReadyToNextStep is set second sends the
                    // initial requests.
                    mIsAnimationFinished = true;
                    if (mIsReadyToNextStep) {
                        sendInitialRequests();
                    }
                }
            });
        }
    };
}
