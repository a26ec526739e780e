/*
 * Shows a styled map that frames a user marker and a moving vehicle marker, and reports map
 * readiness and touch gestures to its Callback. The map loads asynchronously, and onMapReady
 * styles it, notifies the callback and starts the location-permission flow. setCallback must come
 * before the map is ready or touched, and addUserMarkerToMap and moveCameraToPoint need the map to
 * be loaded. Each vehicle update replaces the previous car marker, turns it by the bearing from
 * the last fix and refits the camera to every marker in mMarkers.
 */
package com.torlezo.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlezo.R;
import com.torlezo.helper.LocationPermissionHelper;
import com.torlezo.ui.view.TouchWrapper;

import java.util.ArrayList;
import java.util.List;

public class TrackingMapFragment extends BaseFragment implements OnMapReadyCallback, TouchWrapper.OnTouchListener {

    private SupportMapFragment frMap;
    private FrameLayout flRoot;
    private TouchWrapper twMap;

    private GoogleMap mMap;
    private Callback mCallback;
    /**
     * Options of every marker the camera should frame: user markers pile up, while only the newest
     * vehicle entry is kept.
     */
    private List<MarkerOptions> mMarkers;
    private Marker mVehicleMarker;
    /**
     * The options behind mVehicleMarker, kept so the same entry can be taken out of mMarkers on
     * the next update.
     */
    private MarkerOptions mVehicleMarkerOptions;
    private LocationPermissionHelper mLocationPermissionHelper;
    private final int DEFAULT_ZOOM = 14;
    private GoogleApiClient mGoogleApiClient;
    private Location mPrevLocation;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tracking_map;
    }

    @Override
    public void initViews() {
        flRoot = (FrameLayout) findViewById(R.id.flRoot);
        twMap = (TouchWrapper) findViewById(R.id.twMap);
        frMap = (SupportMapFragment)  getChildFragmentManager().findFragmentById(R.id.frMap);
    }

    @Override
    public void defineObjects() {
        mMarkers = new ArrayList<>();
        // Starts at latitude and longitude 0, which updateVehicleLocation treats as "no earlier
        // fix" and skips rotation for.
        mPrevLocation = new Location("gps");
        mLocationPermissionHelper = new LocationPermissionHelper(this, mLocationPermissionHelperCallback);
        mLocationPermissionHelper.setAlertMessage(R.string.location_permission_alert_message);
    }

    @Override
    public void bindEvents() {
        // The map arrives later through onMapReady, so mMap stays null until then.
        frMap.getMapAsync(this);
        twMap.setOnTouchListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper go on with its flow once the user answers the permission
        // dialog.
        mLocationPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onEventReceive(String event, Object... args) {
        super.onEventReceive(event, args);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style));
        // Throws if setCallback was not called first, since mCallback is then null.
        mCallback.onTrackingMapReady();
        mLocationPermissionHelper.checkLocationPermission(true);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void addUserMarkerToMap(double latitude, double longitude) {
        BitmapDrawable markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_source);
        Bitmap markerBitmap = markerDrawable.getBitmap();
        int width = (int) getResources().getDimension(R.dimen.user_marker_width);
        int height = (int) getResources().getDimension(R.dimen.user_marker_height);
        // getDimension gives pixels as a float, truncated here, so the icon is drawn at that size
        // in pixels whatever the drawable's own size.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(markerBitmap, width, height, true);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);

        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(markerIcon);
        // Listed so later vehicle updates keep this point inside the fitted bounds.
        mMarkers.add(marker);

        mMap.addMarker(marker);
        // Centres on the new point at DEFAULT_ZOOM 14; a later vehicle update refits to all
        // markers.
        moveCameraToPoint(latitude, longitude);
    }

    public void updateVehicleLocation(double  latitude, double longitude) {
        float bearingTo = 0;

        // The old car marker is removed even while mMap is null, in which case none has been added
        // yet.
        if (mVehicleMarker != null) mVehicleMarker.remove();

        Location newLocation = new Location("gps");
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);

        // Degrees east of true north from the last fix to the new one; for example, moving due
        // east gives about 90.
        bearingTo = mPrevLocation.bearingTo(newLocation);

        BitmapDrawable markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_car);
        Bitmap markerBitmap = markerDrawable.getBitmap();
        int width = (int) getResources().getDimension(R.dimen.car_marker_width);
        int height = (int) getResources().getDimension(R.dimen.car_marker_height);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(markerBitmap, width, height, true);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);

        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(markerIcon);

        // Rotate only once a real previous position is known
        if (mPrevLocation.getLatitude() != 0 && mPrevLocation.getLongitude() != 0) marker.rotation(bearingTo);

        // Stored even before the map is ready, so the next update's bearing starts from this fix.
        mPrevLocation = newLocation;

        if(mMap != null) {
            mVehicleMarker = mMap.addMarker(marker);
            // Drops the previous vehicle entry so mMarkers holds at most one car position.
            mMarkers.remove(mVehicleMarkerOptions);
            mVehicleMarkerOptions = marker;
            mMarkers.add(marker);

            moveCameraToMarkers();
        }
    }

    private void moveCameraToMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The list always has the vehicle entry just added, so build() never gets an empty set of
        // points.
        for (MarkerOptions marker : mMarkers) builder.include(marker.getPosition());
        // Fits the bounds into a width × height area in pixels taken from dimensions, with 15 px
        // padding.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                                                              (int) getResources().getDimension(R.dimen.map_bound_width),
                                                              (int) getResources().getDimension(R.dimen.map_bound_height), 15);
        mMap.animateCamera(cu);
    }

    public void moveCameraToPoint(double latitude, double longitude) {
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM);
        mMap.animateCamera(cu);
    }

    @Override
    public void onTouchUp() {
        // Finger lifted: the user has finished moving the map.
        mCallback.onTrackingMapDragged();
    }

    @Override
    public void onTouchDown() {
        // Finger down: the user may be moving the map, so the host can react before the gesture
        // ends.
        mCallback.onTrackingMapDragging();
    }


    public interface Callback {
        void onTrackingMapReady();
        void onTrackingMapDragged();
        void onTrackingMapDragging();
    }

    /**
     * When permission is granted the helper goes on to check location settings; enabled services
     * and a dismissed prompt need nothing here.
     */
    private LocationPermissionHelper.Callback mLocationPermissionHelperCallback = new LocationPermissionHelper.Callback() {
        @Override
        public void onLocationServicesEnable() {
        }

        @Override
        public void onLocationPermissionGranted() {
            mLocationPermissionHelper.checkLocationSettings();
        }

        @Override
        public void onLocationPermissionDismiss() {
        }
    };
}
