/*
 * Wraps the fused location provider behind one shared instance that is bound to one activity at a
 * time, and hands out a location no older than 300 seconds. Callers use getLocation, which binds
 * to the root activity when needed, then either returns the cached fix or clears it and starts a
 * permission request or a settings check followed by location updates. Each fix comes through the
 * location callback into updateLocation, which keeps it only when it moved more than one mile and
 * then notifies the bound activity's observers with LocationChanged. The activity passes
 * permission and settings outcomes back through didReceivePermissionResult and
 * didReceiveSettingsResult, and calls resetFusedLocationIfCallbackIsSelf to release the clients
 * and callback. After a refusal, getLocation returns fixed coordinates chosen from the locale
 * string.
 */
package com.pririra.singletons;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pririra.activity.BaseModuleActivity;
import com.pririra.activity.Common;
import com.pririra.data.LocalNotif;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FusedLocationSingleton {

    /**
     * Set from permission and settings outcomes, and only cleared again by a later granted or
     * enabled result. While true, getLocation skips the provider and returns the locale default.
     */
    private Boolean mPermissionDenied = false;
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static FusedLocationSingleton mInstance;
    private static final String TAG = "FusedLocationSingleton";

    /*
     * Constant used in the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 50;
    /**
     * Identifies the fine-location request made in requestPermissions when the outcome comes back
     * to mActivity's permission-result callback.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 0x33;

    /**
     * Never null, since the field starts false and is only ever assigned from boolean expressions.
     */
    public Boolean getPermissionDenied() {
        return mPermissionDenied;
    }


    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    // The fastest rate for active location updates. Updates will never be more frequent
    // than this value.
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private final static String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private final static String KEY_LOCATION = "location";
    private final static String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    // Provides access to the Fused Location Provider API.
    private FusedLocationProviderClient mFusedLocationClient;

    // Provides access to the Location Settings API.
    private SettingsClient mSettingsClient;

    // Stores parameters for requests to the FusedLocationProviderApi.
    private LocationRequest mLocationRequest;

    // Stores the types of location services the client is interested in using. Used for checking
    // settings to determine if the device has optimal location settings.
    private LocationSettingsRequest mLocationSettingsRequest;

    // Callback for Location events.
    private LocationCallback mLocationCallback;

    // Represents a geographical location.
    private Location mCurrentLocation;

    // Tracks whether location updates have been requested.
    private Boolean mRequestingLocationUpdates = false;

    // Time when the location was updated represented as a String.
    private String mLastUpdateTimeLabel;
    /**
     * Stamped only when updateLocation accepts a fix, so getRecentLocation measures age from the
     * last accepted fix, not from the last fix received.
     */
    private Date mLastUpdateTime;
    private String mLatitudeLabel;
    private String mLongitudeLabel;

    /**
     * The activity that the clients, task listeners and permission requests are bound to. When it
     * is null, getLocation, startLocationUpdates and hasLocationPermission first try to bind to
     * the root activity.
     */
    private BaseModuleActivity mActivity;

    /**
     * Lazily creates the single shared instance on the first call and returns that same instance
     * on every later call.
     */
    public static FusedLocationSingleton getInstance() {
        if(mInstance == null) {
            mInstance = new FusedLocationSingleton();
        }
        return mInstance;
    }
    /**
     * Tears down only when the given activity is the bound one, so a stale activity cannot unbind
     * its successor. stopLocationUpdates runs first because it still needs mActivity, the client
     * and the callback. The running flag is then cleared here at once instead of waiting for the
     * removal task to complete.
     */
    public void resetFusedLocationIfCallbackIsSelf(BaseModuleActivity activity){
        if (mActivity != null && activity == mActivity) {
            String classname = activity.getClass().getName();
            System.out.println("****** "+classname+" ResetFusedLocation **********");
            stopLocationUpdates();
            mActivity = null;
            mFusedLocationClient = null;
            mSettingsClient = null;
            mLocationCallback = null;
            mLocationRequest = null;
            mLocationSettingsRequest = null;
            mRequestingLocationUpdates = false;
        }
    }

    /**
     * Binds to the root activity held by Global.INSTANCE. Returns true whenever that activity
     * exists, even if the inner initialisation caught its own exception. An exception from the
     * lookup is printed and yields false.
     */
    private boolean initFusedLocation() {
        boolean didInit = false;
        try {
            BaseModuleActivity activity = Global.INSTANCE.getRootActivity();
            if (activity != null) {
                initFusedLocation(activity);
                didInit = true;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return didInit;
    }
    /**
     * Rebinds only when a different activity is passed, so repeated calls from the same activity
     * keep the existing clients and any running updates.
     */
    public void initFusedLocation(BaseModuleActivity activity) {
        if (activity == null){
            return;
        }
        try {
            if (mActivity != activity) {
                // Passing mActivity itself always passes the identity check when something is
                // bound. This stops updates for the previous activity and clears its state before
                // rebinding.
                resetFusedLocationIfCallbackIsSelf(mActivity);
                System.out.println("****** "+activity.getLocalClassName()+" InitFusedLocation **********");
                mActivity = activity;
                mFusedLocationClient =
                        LocationServices.getFusedLocationProviderClient(mActivity);
                mSettingsClient = LocationServices.getSettingsClient(mActivity);
                // The callback and the request must exist before buildLocationSettingsRequest
                // runs, because it reads mLocationRequest.
                createLocationCallback();
                createLocationRequest();
                buildLocationSettingsRequest();
            }
        }catch(Exception ex){
            if (mActivity != null) {
                mActivity.crashErrorHandling(ex, "FusedLocation initFusedLocation", 1);
            }
        }
    }

    /**
     * Returns a fix no older than 300 seconds, or null while a new one is being fetched. In that
     * case the caller learns of the new fix through the LocationChanged notification, not through
     * a return value. Also returns null when no activity can be bound.
     */
    public Location getLocation(){
        if (mActivity == null) {
            if (!initFusedLocation()) {
                return null;
            }
        }

        // Once permission is refused, shows a short toast and returns a locale-based default
        // instead of touching the provider.
        if(mPermissionDenied){
            Toast toast = Toast.makeText(Common.getInstance().myApp.getApplicationContext(),
                    "Please Enable Location Permission in Settings",
                    Toast.LENGTH_SHORT);
            toast.show();
            // fall back to a default location for the locale
            return getLocationForCountry(Common.getInstance().getLocaleForLanguage());
        }

        Location theLocation = getRecentLocation();
        if (theLocation == null) {
            // Dropping the stale fix means the next fix is compared against null in
            // isNewLocationBetterEnough, so it is always accepted, even if it lies within a mile
            // of the old one.
            mCurrentLocation = null;
            // Without fine location permission, only the system request is started here. Updates
            // begin later through didReceivePermissionResult.
            if (!checkPermissions() ) {
                requestPermissions();
            } else {
                // get new location
                startLocationUpdates();
            }
        }
        return theLocation;
    }

    /**
     * Returns the last accepted fix whatever its age. This is null before the first fix and after
     * getLocation found the fix stale.
     */
    public Location getCurrentLocation() { return mCurrentLocation; }

    /**
     * Builds a new LatLng from the last accepted fix on each call, or returns null when there is
     * none.
     */
    public LatLng getCurrentLatLng() {
        if(mCurrentLocation != null) {
            return new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
        return null;
    }

    /**
     * Returns mCurrentLocation only when it was accepted under 300 seconds ago. Example: a gap of
     * 299,999 ms truncates to 299 seconds and returns the fix, while 300,000 ms gives 300 and
     * returns null.
     */
    private Location getRecentLocation(){

        // get location over 5 mins old - fail
        if(mLastUpdateTime == null || mCurrentLocation == null){
            return null;
        }

        Date current = new Date();
        long difference = current.getTime() - mLastUpdateTime.getTime();

        // Only the seconds value decides freshness; the minute count is just printed.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
        System.out.print(minutes + " minutes, ");
        System.out.print(seconds + " seconds.");

        if(seconds < 300) {
            return mCurrentLocation;
        }
        return null;
    }

    /**
     * Sets up the location request with a high accuracy priority and a fast update
     * interval (5 seconds).
     */
    private void createLocationRequest() {
        // The desired interval is 10,000 ms and the fastest interval is half of it, 5,000 ms.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy matches the fine location permission that checkPermissions and
        // requestPermissions deal with.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        // A delivery may carry several fixes; only the newest one is passed on to updateLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location newLocation = locationResult.getLastLocation();
                updateLocation(newLocation);
            }
        };
    }

    /**
     * Returns true when there is no best location and the new one is non-null, or when the two lie
     * strictly more than distanceMiles apart. Example: 2,000 m times 0.000621371 is about 1.24
     * miles, which beats a threshold of 1, while 1,000 m is about 0.62 miles and does not. Any
     * exception is reported and counts as not better.
     */
    private boolean isNewLocationBetterEnough(Location bestLocation, Location newLocation, float distanceMiles) {
        boolean foundBetter = false;
        if(bestLocation == null){
            // A new location is always better than no location
            foundBetter = newLocation != null;
        }else
        try {
            // meters converted to miles
            Float distance = bestLocation.distanceTo(newLocation) * 0.000621371f;
            if (distance > distanceMiles) {
                foundBetter = true;
            }
        }catch (Exception ex){
            if (mActivity != null) {
                mActivity.crashErrorHandling(ex, "FusedLocation isNewLocationBetterEnough", 1);
            }
        }
        return foundBetter;
    }

    /**
     * Accepts a fix only when it lies more than one mile from the current one. When it accepts, it
     * stamps the time, replaces the fix and notifies the bound activity's observers. The formatted
     * time label is used only in the log line.
     */
    private void updateLocation(Location newLocation) {
        try {
            if (isNewLocationBetterEnough(mCurrentLocation, newLocation, 1)) {
                mLastUpdateTime = new Date();
                String timeLabel = DateFormat.getTimeInstance().format(mLastUpdateTime);
                mCurrentLocation = newLocation;
                System.out.print("FusedLoc betterLocation, newLocation= " + mCurrentLocation + " time=" + timeLabel);
                mActivity.notifyObservers(LocalNotif.LocationChanged);
            }
        }catch (Exception ex){
            if (mActivity != null) {
                mActivity.crashErrorHandling(ex, "FusedLocation updateLocation", 1);
            }
        }
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        // Skipped when no request exists, which leaves any earlier settings request in place.
        if(mLocationRequest != null) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            mLocationSettingsRequest = builder.build();
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates() {
        // After binding from a null activity, the running flag is not checked. Otherwise a call
        // made while updates are already requested returns at once, so repeated getLocation calls
        // do not stack duplicate requests.
        try{
            if (mActivity == null) {
                if (!initFusedLocation()) {
                    return;
                }
            }else if(mRequestingLocationUpdates){
                return;
            }
            // Set before the asynchronous settings check, so calls made while the check is pending
            // also return early. It is cleared by a completed stop, a reset, a refusal or an
            // unfixable settings failure.
            mRequestingLocationUpdates = true;

            // Begin by checking if the device has the necessary location settings.
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(mActivity, new OnSuccessListener<LocationSettingsResponse>() {
                        // Both listeners are registered with mActivity, so the Tasks API removes
                        // them when that activity stops. This one runs when the device settings
                        // satisfy the high-accuracy request, and then subscribes
                        // mLocationCallback.
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            Log.i(TAG, "FusedLoc checkLocationSettings .. All location settings are satisfied.");

                            //noinspection MissingPermission
                            try{
                                // Looper.myLooper() is the looper of the thread running this
                                // listener, which for activity-scoped listeners is the main
                                // thread, so fixes reach updateLocation on the main thread.
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                        mLocationCallback, Looper.myLooper());
                            }catch(Exception ex){
                                ex.printStackTrace();
                                mActivity.crashErrorHandling(ex, "FusedLocation startLocationUpdates ", 1);
                            }
                        }
                    })
                    .addOnFailureListener(mActivity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The cast treats every failure as an ApiException in order to read
                            // its status code, which decides between asking the user and giving
                            // up.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                            "location settings ");
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the
                                        // result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Shows the system settings dialog. Its outcome returns to
                                        // mActivity with request code REQUEST_CHECK_SETTINGS, and
                                        // didReceiveSettingsResult takes such an outcome as a
                                        // boolean.
                                        rae.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // The device cannot offer a settings fix here, so the user is told
                                // to change the settings manually.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.";
                                    Log.e(TAG, errorMessage);
                                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
                                    // Clearing the flag lets a later startLocationUpdates call run
                                    // the settings check again.
                                    mRequestingLocationUpdates = false;
                            }
                        }
                    });
        }catch (Exception ex){
            if (mActivity != null) {
                mActivity.crashErrorHandling(ex, "FusedLocation startLocationUpdates", 1);
            }
        }

    }

    /**
     * Does nothing unless updates were requested and an activity is bound. The flag is cleared
     * only when the removal task completes, so a startLocationUpdates call made in between still
     * returns early.
     */
    public void stopLocationUpdates() {
        try{
            if (!mRequestingLocationUpdates) {
                Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
                return;
            }
            if (mActivity == null) {
                System.out.println("activity null in stopLocationUpdate");
                return;
            }

            // It is a good practice to remove location requests when the activity is in a paused or
            // stopped state. Doing so helps battery performance and is especially
            // recommended in applications that request frequent location updates.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d(TAG, "FusedLocation stopped requesting updates");
                            mRequestingLocationUpdates = false;
                        }
                    });
        }catch(Exception ex){
            ex.printStackTrace();
            if (mActivity != null) {
                mActivity.crashErrorHandling(ex, "FusedLocation stopLocationUpdates", 1);
            }
        }
    }

    /**
     * Binds to the root activity first when needed, because checkPermissions needs a non-null
     * activity. Returns false when no activity can be bound.
     */
    public boolean hasLocationPermission(){
        if(mActivity == null){
            if (!initFusedLocation()) {
                return false;
            }
        }
        return checkPermissions();
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives the outcome of the location settings dialog. An enabled result clears the denied
     * flag and restarts updates. A refusal marks location as denied, so getLocation falls back to
     * the locale default.
     */
    public void didReceiveSettingsResult( boolean locationServiceEnabled){
        mPermissionDenied = !locationServiceEnabled;
        System.out.print("Fused didReceiveSettings "+locationServiceEnabled);
        if(locationServiceEnabled){
            startLocationUpdates();
        }else {
            didReceivePermissionRefusal();
        }
    }

    /**
     * Clears the running flag so a later start can retry, marks permission as denied, and clears
     * the pending near-me flag on Common.
     */
    public void didReceivePermissionRefusal()
    {
        try {
            mRequestingLocationUpdates = false;
            mPermissionDenied = true;
            Common.getInstance().nearMePending = false;
        }catch (Exception ex){
            if (mActivity != null) {
                mActivity.crashErrorHandling(ex, "FusedLocation updateLocation", 1);
            }
        }
    }
    /**
     * Receives the fine-location permission outcome and, like didReceiveSettingsResult, either
     * starts updates or records a refusal.
     */
    public void didReceivePermissionResult(boolean granted){
        mPermissionDenied = !granted;
        if (granted) {
            startLocationUpdates();
        }else {
            didReceivePermissionRefusal();
        }
    }

    /**
     * Uses mActivity as the requesting activity, so the outcome is delivered to that activity's
     * permission-result callback.
     */
    private void requestPermissions() {
        ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        Log.i(TAG, "Requesting permission");
        // Request permission. It's possible this can be auto answered if device policy
        // sets the permission in a given state or the user denied the permission
        // previously and checked "Never ask again".
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Compares by identity, so it is true only for the exact activity instance currently bound,
     * and also for null when nothing is bound.
     */
    public boolean isValidContext(BaseModuleActivity activity) {
        return (activity == mActivity);
    }

    /**
     * Static, so it works without any bound activity. It matches by substring and the first hit
     * wins, so the order matters: full language_region codes come first, then region suffixes,
     * then language prefixes. Example: es_US passes every test above _US, hits _US, and gets the
     * en_US coordinates rather than the es_ ones, while en_AU matches no region and falls through
     * to en_.
     */
    public static Location getLocationForCountry(String sCountry) {
        System.out.println("FusedLoc getLocationForCountry " + sCountry);

        Location newLocation = new Location("Default");

        // Null or one-character input returns the Location with provider Default and no
        // coordinates set.
        if( sCountry == null || sCountry.length() < 2){
            return newLocation;
        }
        if (sCountry.contains("en_US")){
            newLocation.setLatitude(40.71427);
            newLocation.setLongitude(-74.00597);
        }
        else if (sCountry.contains("es_MX")){
            newLocation.setLatitude(19.42847);
            newLocation.setLongitude(-99.12766);
        }
        else if (sCountry.contains("en_GB")){
            newLocation.setLatitude(51.50853);
            newLocation.setLongitude(-0.12574);
        }
        else if (sCountry.contains("fr_CA")){
            newLocation.setLatitude(46.81228);
            newLocation.setLongitude(-71.21454);
        }
        else if (sCountry.contains("pt_BR")){
            newLocation.setLatitude(-15.77972);
            newLocation.setLongitude(-47.92972);
        }
        else if (sCountry.contains("it_")){
            newLocation.setLatitude(41.89474);
            newLocation.setLongitude(12.48390);
        }
        else if (sCountry.contains("de_")){
            newLocation.setLatitude(48.13743);
            newLocation.setLongitude(11.57549);
        }
        else if (sCountry.contains("nl_")){
            newLocation.setLatitude(52.37403);
            newLocation.setLongitude(4.88969);
        }
        else if (sCountry.contains("da_")){
            newLocation.setLatitude(55.67594);
            newLocation.setLongitude(12.56553);
        }
        else if (sCountry.contains("sv_")){
            newLocation.setLatitude(46.20222);
            newLocation.setLongitude(6.14569);
        }
        else if (sCountry.contains("nb_") || sCountry.contains("no_")){
            newLocation.setLatitude(59.91273);
            newLocation.setLongitude(10.74609);
        }
        else if (sCountry.contains("fi_")){
            newLocation.setLatitude(60.16952);
            newLocation.setLongitude(24.93545);
        }
        else if (sCountry.contains("pl_")){
            newLocation.setLatitude(52.22977);
            newLocation.setLongitude(21.01178);
        }
        else if (sCountry.contains("tr_")){
            newLocation.setLatitude(41.01384);
            newLocation.setLongitude(28.94966);
        }
        else if (sCountry.contains("hr_")){
            newLocation.setLatitude(43.50891);
            newLocation.setLongitude(16.43915);
        }
        else if (sCountry.contains("cs_")){
            newLocation.setLatitude(50.08804);
            newLocation.setLongitude(14.42076);
        }
        else if (sCountry.contains("_US")){
            newLocation.setLatitude(40.71427);
            newLocation.setLongitude(-74.00597);
        }
        else if (sCountry.contains("_MX")){
            newLocation.setLatitude(19.42847);
            newLocation.setLongitude(-99.12766);
        }
        else if (sCountry.contains("_ES")){
            newLocation.setLatitude(40.41650);
            newLocation.setLongitude(-3.70256);
        }
        else if (sCountry.contains("_UK")){
            newLocation.setLatitude(51.50853);
            newLocation.setLongitude(-0.12574);
        }
        else if (sCountry.contains("_CA")){
            newLocation.setLatitude(46.81228);
            newLocation.setLongitude(-71.21454);
        }
        else if (sCountry.contains("_BR")){
            newLocation.setLatitude(-15.77972);
            newLocation.setLongitude(-47.92972);
        }
        else if (sCountry.contains("en_")){
            newLocation.setLatitude(40.71427);
            newLocation.setLongitude(-74.00597);
        }
        else if (sCountry.contains("es_")){
            newLocation.setLatitude(40.4165);
            newLocation.setLongitude(-3.70256);
        }
        else if (sCountry.contains("fr_")){
            newLocation.setLatitude(48.85341);
            newLocation.setLongitude(2.3488);
        }
        else if (sCountry.contains("pt_")){
            newLocation.setLatitude(38.7166700);
            newLocation.setLongitude(-9.1333000);
        }
        else if (sCountry.contains("ru_")){
            newLocation.setLatitude(55.75);
            newLocation.setLongitude(37.6167);
        }
        else if (sCountry.contains("el_")){
            newLocation.setLatitude(37.9667);
            newLocation.setLongitude(23.7167);
        }
        else if (sCountry.contains("ja_")){
            newLocation.setLatitude(35.6833);
            newLocation.setLongitude(139.6833);
        }
        else if (sCountry.contains("zh_CN")){
            newLocation.setLatitude(39.9167);
            newLocation.setLongitude(116.3833);
        }
        else if (sCountry.contains("zh_TW")){
            newLocation.setLatitude(25.0333);
            newLocation.setLongitude(121.6333);
        }
        else if (sCountry.contains("ko_")){
            newLocation.setLatitude(37.5667);
            newLocation.setLongitude(126.9667);
        }
        else {
            newLocation.setLatitude(40.71427);
            newLocation.setLongitude(-74.00597);
            System.out.println("add country here");
        }
        return newLocation;
    }
}
