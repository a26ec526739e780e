/*
 * Looks up addresses and the device's position for the map screens. getBestAddressByCoordinate
 * tries the platform Geocoder, then GeocoderManager, and keeps the first candidate with a usable
 * address line, as chosen by firstWithAddressLine. convertAddressToPlace turns the chosen Address
 * into the app's Place. The location helpers only read cached positions and provider switches from
 * LocationManager; they never ask for a new position.
 */
package com.torlezo.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.torlezo.content.model.Place;
import com.torlezo.manager.GeocoderManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Location and geocoding helpers for the map screens.
 */
public final class MapUtils {

    /**
     * Each geocoder is asked for up to five candidates, so an entry without an address line can be
     * passed over in favour of a later one.
     */
    private static final int MAX_GEOCODER_RESULTS = 5;

    private MapUtils() {
    }

    /**
     * Reverse geocodes the coordinate and returns the first address that has an address line, or
     * null. The platform Geocoder is asked first; without one, or without a result, the Google
     * geocoding web service is. Does I/O, so it must not run on the main thread.
     */
    public static Address getBestAddressByCoordinate(Context context, LatLng latLng) {
        List<Address> addresses = null;
        // On devices without a geocoding backend, isPresent is false; addresses stays null and the
        // web fallback runs.
        if (Geocoder.isPresent()) {
            try {
                addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(latLng.latitude, latLng.longitude, MAX_GEOCODER_RESULTS);
            } catch (IOException e) {
                // An I/O failure is logged and treated like an empty result, so the fallback still
                // runs.
                L.e("Geocoder failed.", e);
            }
        }
        Address address = firstWithAddressLine(addresses);
        // Also reached when the platform list held only entries without a first address line; null
        // comes back only if both sources give nothing usable.
        if (address == null) {
            address = firstWithAddressLine(GeocoderManager.getFromLocation(context, latLng.latitude,
                    latLng.longitude, MAX_GEOCODER_RESULTS));
        }
        return address;
    }

    /**
     * The place has no Google place id, so its coordinates are what gets sent.
     */
    public static Place convertAddressToPlace(Address address, String displayName) {
        Place place = new Place();
        place.setDisplayName(displayName);
        // Only the first address line is kept; for addresses picked by firstWithAddressLine it is
        // never null.
        place.setAddress(address.getAddressLine(0));
        place.setLatitude(address.getLatitude());
        place.setLongitude(address.getLongitude());
        return place;
    }

    /**
     * The newest fix any location provider has cached, or null when there is none or the
     * location permission is not granted.
     */
    public static Location getLastKnownLocation(Context context) {
        // Either permission is enough; null is returned only when both are missing. The check
        // comes first because LocationManager.getLastKnownLocation throws SecurityException
        // without them.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists enabled providers only. Their cached positions are compared by
        // getTime alone: one stamped 5000 ms beats one stamped 3000 ms, whatever their accuracy.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The strict comparison keeps the earlier provider's location on a tie.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Other providers, such as the passive one, do not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static Address firstWithAddressLine(List<Address> addresses) {
        if (addresses != null) {
            for (Address address : addresses) {
                if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                    return address;
                }
            }
        }
        return null;
    }
}
