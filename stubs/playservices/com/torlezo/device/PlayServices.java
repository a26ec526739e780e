// Stands for the device's Google Play services on the Robolectric phone, which has none: shadows
// that answer the app's calls into the real play-services libraries. Play services counts as
// available; a SupportMapFragment hands out a GoogleMap whose delegates (an interface per map
// object) are plain proxies; the fused location provider reports the phone's own locations (its
// LocationManager's); the settings check passes while the phone's location is on.
package com.torlezo.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

public final class PlayServices {

    private PlayServices() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always SUCCESS, whatever the phone holds, where the real call inspects the installed
            // Play services.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        private GoogleMap mMap;

        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) {
            if (mMap == null) {
                // The map's own factories get their delegates when a map is made, as on a device.
                for (Class<?> factory : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
                    for (Method method : factory.getMethods()) {
                        if (method.getName().equals("zza") && method.getParameterTypes().length == 1) {
                            try {
                                method.invoke(null, delegate(method.getParameterTypes()[0], null));
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
                mMap = new GoogleMap(delegate(IGoogleMapDelegate.class, null));
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(mMap);
                }
            });
        }

        /** The map's area: a plain tile, since no map renderer runs here. */
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View tile = new View(inflater.getContext());
            tile.setBackgroundColor(0xFFE5E3DF);
            return tile;
        }
    }

    /** A map object's delegate, made from the first argument of the call that made it. */
    static <T> T delegate(Class<T> type, final Object source) {
        // Unlike the real delegates, which do the map's work, every call here only answers a stock
        // value. An interface result is a new proxy, a boolean is true only when the proxy is
        // compared with itself, a String is the proxy's identity hash in hex, and another
        // primitive is zero. An object result is null unless it can be read from source, for
        // example getPosition() from the MarkerOptions.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object first = args == null || args.length == 0 ? null : args[0];
                Class<?> type = method.getReturnType();
                if (type == IObjectWrapper.class) {
                    return ObjectWrapper.wrap(first);
                } else if (type.isInterface()) {
                    return delegate(type, first);
                } else if (type == boolean.class) {
                    // equals, and a map object's own comparison with another's delegate.
                    return args != null && args.length == 1 && first == proxy;
                } else if (type == String.class) {
                    return Integer.toHexString(System.identityHashCode(proxy));
                } else if (type.isPrimitive() && type != void.class) {
                    return Array.get(Array.newInstance(type, 1), 0);
                } else if (source != null && args == null) {
                    // A marker's getPosition() answers its MarkerOptions' position.
                    try {
                        Method getter = source.getClass().getMethod(method.getName());
                        if (type.isAssignableFrom(getter.getReturnType())) {
                            return getter.invoke(source);
                        }
                    } catch (NoSuchMethodException e) {
                        // Not known from the options: no value.
                    }
                }
                return null;
            }
        }));
    }

    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        @RealObject
        private FusedLocationProviderClient mClient;

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                Looper looper) {
            LocationManager locationManager = locationManager(mClient.getApplicationContext());
            Looper callbackLooper = looper != null ? looper : Looper.myLooper();
            // Only the GPS provider and the request's interval are used, with a minimum distance
            // of 0. The request's priority and other settings are ignored, where the fused
            // provider chooses among the phone's location sources.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    new Forward(callback), callbackLooper);
            final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                new Handler(callbackLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(last)));
                    }
                });
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            locationManager(mClient.getApplicationContext()).removeUpdates(new Forward(callback));
            return Tasks.forResult(null);
        }
    }

    /** Hands the phone's location fixes to a LocationCallback; equal for the same callback. */
    private static final class Forward implements LocationListener {
        private final LocationCallback mCallback;

        Forward(LocationCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            mCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Forward && ((Forward) other).mCallback == mCallback;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(mCallback);
        }
    }

    @Implements(SettingsClient.class)
    public static class ShadowSettingsClient {
        @RealObject
        private SettingsClient mClient;

        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // The request's contents are ignored and only the phone's location switch counts,
            // while the real check weighs the request's needs against the device settings.
            if (locationManager(mClient.getApplicationContext()).isLocationEnabled()) {
                return Tasks.forResult(new LocationSettingsResponse());
            }
            // No Play services dialog can turn it on here.
            return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
