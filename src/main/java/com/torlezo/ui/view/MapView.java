/*
 * Shows a map fragment, looked up in the host activity, with a source marker, a destination
 * marker, a route line and two bubble markers that show the place names and the trip's time and
 * distance. The constructor asks for the map asynchronously, and any method that draws or moves
 * the camera needs onMapReady to have run first (see isMapReady). Callers set the places and then
 * call setRoute, which decodes the path and, 750 ms later, calls refreshMap to clear everything
 * and redraw it. startLocationUpdates feeds mLocationListener, which keeps the latest fix and
 * moves the camera to it once, depending on two one-shot flags.
 */
package com.torlezo.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.torlezo.R;
import com.torlezo.content.model.Place;
import com.torlezo.ui.activity.BaseActivity;
import com.torlezo.utility.MapUtils;
import com.torlezo.utility.UI;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Zoom levels: 10 for the fixed opening view, 13 when centring on the user, 15 when only one
     * of the two places has a marker.
     */
    private final int MAP_ZOOM_DEFAULT = 10;
    private final int MAP_ZOOM_CURRENT_LOCATION = 13;
    private final int MAP_ZOOM_SINGLE_LOCATION_SELECTED = 15;

    private Context mContext;
    private Location mCurrentLocation;
    private GoogleMap mMap;
    private SupportMapFragment frMap;
    private Polyline mPolyline;
    private Place mSourcePlace;
    private Place mDestinationPlace;
    private LocationRequest mLocationRequest;
    private List<LatLng> mDirectionPositionList;
    private Marker mSourceMarker;
    private Marker mDestinationMarker;
    private Marker mSourceInfoMarker;
    private Marker mDestinationInfoMarker;
    private int mEstimatedDistance;
    private int mEstimatedDuration;
    private MapViewCallback mMapViewCallback;
    /**
     * Set at construction when location services are on; onMapReady then skips the move to the
     * last-known location, and the first fresh fix moves the camera instead and clears this flag.
     */
    private boolean mIsLocationServicesEnabledOnInitilize;
    /**
     * Checked only when the first flag is already false, so if both are set, the first fix clears
     * one flag and the second fix clears the other, and the camera moves on each.
     */
    private boolean mIsMoveToCurrentLocationOnFirstLocationChange;

    private LocationCallback mLocationListener = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // getLastLocation is the newest fix in the batch; it replaces the seeded last-known
            // location.
            mCurrentLocation = locationResult.getLastLocation();
            if (mIsLocationServicesEnabledOnInitilize) {
                mIsLocationServicesEnabledOnInitilize = false;
                moveCameraToCurrentLocation();
            } else if (mIsMoveToCurrentLocationOnFirstLocationChange) {
                mIsMoveToCurrentLocationOnFirstLocationChange = false;
                moveCameraToCurrentLocation();
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating before the isInEditMode check lets the layout editor preview render without
        // touching the activity or location services.
        View.inflate(context, R.layout.layout_map_view, this);

        if (!isInEditMode()) {
            mContext = context;

            // The host context must be a BaseActivity or this cast throws; the fragment is found
            // by id through the activity's fragment manager.
            frMap = (SupportMapFragment) ((BaseActivity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.frMap);

            mLocationRequest = new LocationRequest();
            // Asks for a fix about every 10 s and accepts them as often as every 5 s, at high
            // accuracy.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Seeds the position with the last known fix, so isCurrentLocationReceived can be true
            // before any update arrives.
            mCurrentLocation = MapUtils.getLastKnownLocation(mContext);
            mDirectionPositionList = new ArrayList<>();

            // mMap stays null until onMapReady is called back.
            frMap.getMapAsync(this);

            mIsLocationServicesEnabledOnInitilize = MapUtils.isLocationServicesEnabled(context);

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style));
        // Opens on a fixed point at zoom 10 before any user location is known.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.015137, 28.979530), MAP_ZOOM_DEFAULT));

        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setCompassEnabled(false);

        // Jumps to the seeded location only when services were off at construction; otherwise the
        // first fresh fix moves the camera.
        if (mCurrentLocation != null && !mIsLocationServicesEnabledOnInitilize) {
            moveCameraToCurrentLocation();
        }

        if (mMapViewCallback != null) {
            mMapViewCallback.onMapReady();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean appliedMapViewLogic = false;
        if (marker.equals(mSourceMarker) || marker.equals(mSourceInfoMarker)) {
            mMapViewCallback.onSourceMarkerClick();
            appliedMapViewLogic = true;
        } else if (marker.equals(mDestinationMarker) || marker.equals(mDestinationInfoMarker)) {
            mMapViewCallback.onDestinationMarkerClick();
            appliedMapViewLogic = true;
        }
        return appliedMapViewLogic;
    }

    public boolean isCurrentLocationReceived() {
        return mCurrentLocation != null;
    }

    public boolean isMapReady() {
        return mMap != null;
    }

    public void setMoveToCurrentLocationOnFirstLocationChange(boolean moveToCurrentLocationOnFirstLocationChange) {
        mIsMoveToCurrentLocationOnFirstLocationChange = moveToCurrentLocationOnFirstLocationChange;
    }

    public void setMapViewCallback(MapViewCallback mapViewCallback) {
        mMapViewCallback = mapViewCallback;
    }

    public int getEstimatedDistance() {
        return mEstimatedDistance;
    }

    public int getEstimatedDuration() {
        return mEstimatedDuration;
    }

    public void setSourcePlace(Place sourcePlace) {
        mSourcePlace = sourcePlace;
    }

    public void setDestinationPlace(Place destinationPlace) {
        mDestinationPlace = destinationPlace;
    }

    public LocationRequest getLocationRequest() {
        return mLocationRequest;
    }

    /**
     * Scrolls the camera vertically by y pixels with animation; the map must be ready.
     */
    public void scrollBy(int y) {
        mMap.animateCamera(CameraUpdateFactory.scrollBy(0, y));
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(mContext).requestLocationUpdates(mLocationRequest,
                mLocationListener, null);
    }

    public void stopLocationUpdates() {
        // Removes the same listener instance that startLocationUpdates registered.
        LocationServices.getFusedLocationProviderClient(mContext).removeLocationUpdates(mLocationListener);
    }

    @SuppressLint("MissingPermission")
    public void onLocationPermissionGranted() {
        // Shows the user's position dot but hides the built-in recentre button.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    public void connectToGoogleApiClient() {

    }

    /**
     * Needs both a known location and a ready map, or this dereferences null.
     */
    public void moveCameraToCurrentLocation() {
        LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_CURRENT_LOCATION));
    }

    /**
     * Records the marker under its role so onMarkerClick and addInfoMarker can find it; refreshMap
     * clears the old markers first so each role has one marker.
     */
    public void addMarker(boolean isSource, LatLng latLng) {
        BitmapDescriptor bitmapDescriptor = getMarkerBitmap(isSource);

        MarkerOptions options = new MarkerOptions();
        options.icon(bitmapDescriptor)
                .position(latLng);

        Marker marker = mMap.addMarker(options);
        if (isSource) {
            mSourceMarker = marker;
        } else {
            mDestinationMarker = marker;
        }
    }

    /**
     * Needs the matching place and its marker from addMarker, because the bubble copies that
     * marker's position.
     */
    public void addInfoMarker(boolean isSource) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_info_window, null);
        LinearLayout llTimeDistance = view.findViewById(R.id.llTimeDistance);
        TextView tvTime = view.findViewById(R.id.tvTime);
        TextView tvTimeUnit = view.findViewById(R.id.tvTimeUnit);
        TextView tvDistance = view.findViewById(R.id.tvDistance);
        TextView tvPlace = view.findViewById(R.id.tvPlace);

        if (isSource) {
            llTimeDistance.setVisibility(GONE);
            tvPlace.setText(mSourcePlace.getDisplayName());
        } else {
            tvPlace.setText(mDestinationPlace.getDisplayName());

            // The duration is treated as seconds: above 5400 it shows rounded hours with the hour
            // unit (7200 gives 2), otherwise whole minutes in the layout's default unit (3000
            // gives 50, 5400 gives 90).
            if (mEstimatedDuration > 90 * 60) {
                tvTime.setText(Math.round(mEstimatedDuration / 3600f) + "");
                tvTimeUnit.setText(R.string.main_activity_map_info_window_time_unit_hour);
            } else {
                tvTime.setText((mEstimatedDuration / 60) + "");
            }

            // Integer division shows whole units of 1000, so 2500 shows 2 and anything under 1000
            // shows 0.
            tvDistance.setText((mEstimatedDistance / 1000) + "");
        }

        IconGenerator iconFactory = new IconGenerator(mContext);
        // The bubble is turned upside down and its content turned back, so the text reads upright;
        // getAnchorU/V below account for the rotation so the bubble's tip sits on the marker.
        iconFactory.setRotation(180);
        iconFactory.setContentRotation(-180);
        iconFactory.setContentView(view);
        iconFactory.setContentPadding(0, 0, 0, 0);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
        if (isSource) {
            markerOptions.position(mSourceMarker.getPosition());
        } else {
            markerOptions.position(mDestinationMarker.getPosition());
        }
        markerOptions.anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        Marker marker = mMap.addMarker(markerOptions);
        if (isSource) {
            mSourceInfoMarker = marker;
        } else {
            mDestinationInfoMarker = marker;
        }
    }

    /**
     * Clears everything, adds the place markers, adds the route and its two bubbles only when a
     * route has been decoded, then frames the camera on whatever markers now exist.
     */
    public void refreshMap() {
        clearMap();

        if (mSourcePlace != null) {
            // Hides the user's position dot once a source place is chosen.
            mMap.setMyLocationEnabled(false);
            addMarker(true, mSourcePlace.getLatLng());
        }
        if (mDestinationPlace != null) {
            addMarker(false, mDestinationPlace.getLatLng());
        }
        // A route draws both bubbles, so both places must be set by then or addInfoMarker
        // dereferences null.
        if (!mDirectionPositionList.isEmpty()) {
            addPolylines();
            addInfoMarker(true);
            addInfoMarker(false);
        }

        // With both markers the camera fits both; with one, it zooms to 15 on that marker; with
        // none, the camera stays where it is.
        if (mSourceMarker != null && mDestinationMarker != null) {
            moveCameraToBounds();
        } else if (mSourceMarker != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mSourceMarker.getPosition(), MAP_ZOOM_SINGLE_LOCATION_SELECTED));
        } else if (mDestinationMarker != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDestinationMarker.getPosition(), MAP_ZOOM_SINGLE_LOCATION_SELECTED));
        }
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    private void moveCameraToBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(mSourceMarker.getPosition());
        builder.include(mDestinationMarker.getPosition());
        LatLngBounds bounds = builder.build();

        // The padding is a fifth of the screen width on every side, e.g. 216 px on a 1080 px wide
        // screen.
        int padding = UI.getScreenWidth(mContext) / 5;
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    private void addPolylines() {
        int color = ContextCompat.getColor(mContext, R.color.accent);
        // The route line is 3 dp wide in the accent color.
        int width = UI.dpToPx(3, mContext);

        PolylineOptions options = new PolylineOptions()
                .width(width)
                .color(color)
                .addAll(mDirectionPositionList);
        mPolyline = mMap.addPolyline(options);
    }

    private void clearMap() {
        // Each reference is nulled after removal so the null checks in refreshMap and the equals
        // checks in onMarkerClick only see markers from the current drawing.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        if (mSourceInfoMarker != null) {
            mSourceInfoMarker.remove();
            mSourceInfoMarker = null;
        }
        if (mDestinationInfoMarker != null) {
            mDestinationInfoMarker.remove();
            mDestinationInfoMarker = null;
        }
        if (mSourceMarker != null) {
            mSourceMarker.remove();
            mSourceMarker = null;
        }
        if (mDestinationMarker != null) {
            mDestinationMarker.remove();
            mDestinationMarker = null;
        }
    }

    private BitmapDescriptor getMarkerBitmap(boolean isSource) {
        int iconRes;
        if (isSource) {
            iconRes = R.drawable.ic_marker_source;
        } else {
            iconRes = R.drawable.ic_marker_destination;
        }

        // The full-size resource is decoded on every call and then scaled.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), iconRes);

        // Determine how much to scale down the image
        float bitmapWidth = imageBitmap.getWidth();
        float bitmapHeight = imageBitmap.getHeight();
        float bitmapRatio = bitmapWidth / bitmapHeight;

        // Scales to 50 dp wide and keeps the aspect ratio: a 100×150 bitmap at 150 px target width
        // becomes 150×225.
        float newWidth = UI.dpToPx(50, mContext);
        int scaledHeight = (int) (newWidth / bitmapRatio);

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) newWidth, scaledHeight, false);
        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }

    public void setRoute(int estimatedDistance, int estimatedDuration, String encodedPath) {
        mEstimatedDistance = estimatedDistance;
        mEstimatedDuration = estimatedDuration;

        // Decodes the encoded-polyline string into points; an empty path gives an empty list, so
        // refreshMap draws no line and no bubbles.
        mDirectionPositionList = PolyUtil.decode(encodedPath);

        // Refresh the map after a short delay
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                refreshMap();
            }
        };
        handler.sendEmptyMessageDelayed(0, 750);
    }

    /**
     * onMapReady is fired from this view's onMapReady, and the two click methods are fired from
     * onMarkerClick.
     */
    public interface MapViewCallback {

        void onMapReady();

        void onSourceMarkerClick();

        void onDestinationMarkerClick();

        void onGoogleApiClientConnectionFailure();

    }
}
