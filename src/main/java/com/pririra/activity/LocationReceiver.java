/*
 * Routes location broadcasts to two protected hooks that subclasses can override: a delivered
 * location goes to onLocationReceived, and a change in provider state goes to
 * onProviderEnabledChanged. By default both hooks only log.
 */
package com.pririra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Receives location update and provider enabled/disabled broadcasts and logs them.
 */
public class LocationReceiver extends BroadcastReceiver {
	private static final String TAG = "LocationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A location extra takes priority. When one is present, the provider-enabled extra is
		// never examined.
		Location loc = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		if(loc != null) {
			onLocationReceived(context, loc);
			return;
		}

		// The hasExtra check matters because getBooleanExtra defaults to false, so without it an
		// intent carrying neither extra would be logged as "disabled".
		if(intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
			onProviderEnabledChanged(intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false));
		}
	}

	protected void onLocationReceived(Context context, Location loc) {
		Log.d(TAG, "LocRecv onLocationReceived provider= " + loc.getProvider() + ": " + loc.getLatitude() + ", " + loc.getLongitude());
	}

	protected void onProviderEnabledChanged(boolean enabled) {
		Log.d(TAG, "LocRecv Provider " + (enabled ? "enabled" : "disabled"));
	}
}
