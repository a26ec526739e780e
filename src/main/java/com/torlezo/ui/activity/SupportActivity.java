/*
 * Shows the support screen with buttons that open the terms, open the FAQ list or call the call
 * centre. Calling needs CALL_PHONE: callCenter dials when it is granted, otherwise asks the system
 * or, when a rationale applies or the user denied for good, shows a dialog leading to the app
 * settings. The permission result calls callCenter again, so a grant dials at once and a lasting
 * denial moves on to the settings dialog.
 */
package com.torlezo.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torlezo.R;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.IntentUtils;

public class SupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the runtime request and the app settings shortcut.
     */
    private final int REQUEST_PHONE_CALL = 9;
    /**
     * Set from the permission result and kept for the activity's lifetime; once true, every
     * attempt without the permission shows the settings dialog.
     */
    private boolean mIsCallPermissionDeniedForGood;

    private Toolbar toolbar;

    private FrameLayout flTermsButton;
    private FrameLayout flFaqButton;
    private FrameLayout flCallCenterButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        flTermsButton = findViewById(R.id.flTermsButton);
        flFaqButton = findViewById(R.id.flFaqButton);
        flCallCenterButton = findViewById(R.id.flCallCenterButton);
    }

    @Override
    public void bindEvents() {
        flTermsButton.setOnClickListener(this);
        flFaqButton.setOnClickListener(this);
        flCallCenterButton.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.support_activity_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array counts as not granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (requestCode == REQUEST_PHONE_CALL) {
            if (granted) {
                // Retries the call as soon as the permission is granted.
                callCenter();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                // Denied for good ("don't ask again"): the system asks no more, so the settings
                // are offered.
                mIsCallPermissionDeniedForGood = true;
                callCenter();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity to tell which button was tapped.
        if (flTermsButton == v) {
            startActivity(new Intent(context, TermsActivity.class));
        } else if (flFaqButton == v) {
            startActivity(new Intent(context, FaqListActivity.class));
        } else if (flCallCenterButton == v) {
            callCenter();
            // Recorded on every tap, whether or not the call actually goes through.
            Analytics.callCenter(context);
        }
    }

    private void callCenter() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            IntentUtils.callPhone(context, getString(R.string.call_center_number));
        } else {
            // When a rationale should be shown, or the permission was denied for good, the user is
            // sent to the app settings screen instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) || mIsCallPermissionDeniedForGood) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.main_activity_call_permission_alert_message);
                builder.setPositiveButton(R.string.main_activity_call_permission_alert_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app settings with REQUEST_PHONE_CALL as the request code.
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
}
