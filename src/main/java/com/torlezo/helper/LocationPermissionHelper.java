/*
 * Drives a host screen through getting fine location permission and turning on device location
 * settings, reporting outcomes through the Callback. A call to checkLocationPermission(true) asks
 * the system, and the host must forward onRequestPermissionsResult and onActivityResult here. Both
 * recheck with canShowAlert false, which either reports the grant or shows an explanatory dialog.
 * That dialog's Allow either asks again or opens the app's settings screen, and the return from
 * settings comes back through onActivityResult to be rechecked. checkLocationSettings separately
 * asks Play services whether high-accuracy location is available and may show the system's enable
 * dialog.
 */
package com.torlezo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torlezo.R;
import com.torlezo.ui.activity.BaseActivity;
import com.torlezo.utility.IntentUtils;

/**
 * Helper class to check location permissions.
 */

public class LocationPermissionHelper {

    /**
     * Request codes let onRequestPermissionsResult and onActivityResult pick out this helper's
     * results, so the host must not use these values for its own requests.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 913;
    private static final int REQUEST_ENABLE_LOCATION_SERVICES = 914;

    /**
     * Stays null when built from a fragment that is not yet attached; each use checks it and falls
     * back to mFragment.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private Callback mCallback;
    /**
     * A string resource id handed to the dialog's setMessage, so setAlertMessage must be called
     * before any dialog can show.
     */
    private int mAlertMessage;

    /* Interface for callbacks.*/
    public interface Callback {
        void onLocationPermissionGranted();
        void onLocationServicesEnable();
        void onLocationPermissionDismiss();
    }

    /**
     * With this constructor mFragment stays null, so every branch uses the activity.
     */
    public LocationPermissionHelper(Activity activity, Callback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    /**
     * getActivity() returns null for an unattached fragment. The helper then falls back to the
     * fragment for permission requests, for its context and for its activity.
     */
    public LocationPermissionHelper(Fragment fragment, Callback callback) {
        this.mActivity = fragment.getActivity();
        this.mFragment = fragment;
        this.mCallback = callback;
    }

    /*Set Request Location Permission Message.*/
    public void setAlertMessage(int alertMessage) {
        this.mAlertMessage = alertMessage;
    }

    /*Handle Permission Result.*/
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permissions and grantResults are ignored; the decision is remade from the current
        // permission state, and false keeps this from requesting again straight away.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            checkLocationPermission(false);
        }
    }

    /*Notify callback when location services were enabled, or recheck after the app settings.*/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the app settings screen opened by the dialog, which reused the permission
        // request code.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            checkLocationPermission(false);
        } else if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
            // A cancelled resolution reports nothing to the callback.
            if (resultCode == Activity.RESULT_OK) {
                mCallback.onLocationServicesEnable();
            }
        }
    }

    /* build the request and check the location settings.*/
    public void checkLocationSettings() {
        LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // Resolved at call time, so a fragment attached after construction still yields its
        // activity.
        final Activity activity = mActivity != null ? mActivity : mFragment.getActivity();
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        // When the settings already suffice nothing is reported, so onLocationServicesEnable fires
        // only after the user accepts the resolution dialog.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                    // All location settings are satisfied. no need to show Dialog.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // The result returns to the activity's onActivityResult with
                                // REQUEST_ENABLE_LOCATION_SERVICES, which the host must forward to
                                // this helper.
                                resolvable.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION_SERVICES);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                            }
                            break;
                        // No in-app resolution is possible. The activity is cast to BaseActivity,
                        // so the host must extend it. Other status codes are ignored.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            ((BaseActivity) activity).snackbar(R.string.enable_location_services_alert_message);
                            break;
                    }
                }
            }
        });
    }

    /* check permission and show alert or call callback.*/
    public void checkLocationPermission(boolean canShowAlert) {
        // A granted permission short-circuits both other branches, so repeated calls after a grant
        // simply repeat the callback.
        if (isPermissionGranted()) {
            mCallback.onLocationPermissionGranted();
        } else if (canShowAlert) {
            // Requesting through the fragment routes the result to the fragment's
            // onRequestPermissionsResult, which must forward it here.
            if (mActivity != null) {
                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                mFragment.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            boolean shouldShowRequestPermissionRationale;
            if (mActivity != null) {
                shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                shouldShowRequestPermissionRationale = mFragment.shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // True means the user denied before but can still be asked, so Allow asks again; false
            // is treated as the never-ask-again case, where Allow opens the app details settings
            // instead, since a new request would show no prompt.
            if (shouldShowRequestPermissionRationale) {
                showLocationPermissionAlert(false);
            } else {
                showLocationPermissionAlert(true);
            }
        }
    }

    public boolean isPermissionGranted() {
        Context context = mActivity == null ? mFragment.getContext() : mActivity;
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /* show alert when permission is not granted.*/
    private void showLocationPermissionAlert(final boolean isNeverAskAgainChecked) {
        Context context = mActivity == null ? mFragment.getContext() : mActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancellable, so the dialog ends only through one of its two buttons and either the
        // callback or a follow-up step runs.
        builder.setCancelable(false);
        builder.setMessage(mAlertMessage);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isNeverAskAgainChecked) {
                    // Reuses REQUEST_LOCATION_PERMISSION so the return from settings lands in the
                    // recheck branch of onActivityResult.
                    IntentUtils.startAppDetailsSettings(mActivity != null ? mActivity : mFragment.getActivity(), REQUEST_LOCATION_PERMISSION);
                } else {
                    // True requests the permission again instead of showing another dialog.
                    checkLocationPermission(true);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mCallback.onLocationPermissionDismiss();
            }
        });
        builder.create().show();
    }
}
