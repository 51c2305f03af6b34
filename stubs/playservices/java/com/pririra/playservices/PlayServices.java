// Stand-in for Google Play services on the phone that runs the app (Robolectric), which has none. Play services are
// a part of the device and are not rebuilt: these are Robolectric shadows of the library classes that the app calls,
// and AppTestRunner installs them for every run, the start included. The phone answers as one with Play services
// installed; the fused location provider hands on the phone's own location provider; the map is MapStandIn.
package com.pririra.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServices {

    /** Every shadow of the stand-in, for the runner's configuration. */
    public static final Class<?>[] SHADOWS = {Availability.class, FusedLocation.class, LocationSettings.class,
            MapStandIn.ShadowSupportMapFragment.class, MapStandIn.ShadowGoogleMap.class, MapStandIn.ShadowMarker.class,
            MapStandIn.ShadowProjection.class, MapStandIn.ShadowCameraUpdate.class,
            MapStandIn.ShadowCameraUpdateFactory.class, MapStandIn.ShadowBitmapDescriptorFactory.class};

    private PlayServices() {
    }

    /** Play services are installed and up to date (the app's checks and Google's API clients ask this). */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            // Always success here, whatever the minimum version; Play services answer by what is
            // installed, such as SERVICE_MISSING.
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The fused provider hands on the fixes of the phone's GPS provider (a run places the device with
     * ShadowLocationManager.simulateLocation), beginning with its last known fix, until the updates are removed.
     */
    @Implements(FusedLocationProviderClient.class)
    public static class FusedLocation {
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            removeLocationUpdates(callback);
            LocationListener listener = location -> callback.onLocationResult(
                    LocationResult.create(Collections.singletonList(location)));
            listeners.put(callback, listener);
            LocationManager manager = locationManager();
            // Only the GPS provider and the interval are used; the request's priority and other
            // limits are ignored, unlike the fused provider.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener, looper);
            android.location.Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null)
                new Handler(looper).post(() -> {
                    if (listeners.get(callback) == listener)
                        listener.onLocationChanged(last);
                });
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null)
                locationManager().removeUpdates(listener);
            return Tasks.forResult(null);
        }
    }

    /** The settings are met while the phone's location is on; otherwise the answer asks to turn it on. */
    @Implements(SettingsClient.class)
    public static class LocationSettings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // The request is ignored; only whether location is on decides, while Play services
            // check the request's needs.
            if (!locationManager().isLocationEnabled()) {
                PendingIntent turnOn = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(
                        new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, turnOn)));
            }
            LocationSettingsResponse response = new LocationSettingsResponse();
            response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
            return Tasks.forResult(response);
        }
    }

    private static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }
}
