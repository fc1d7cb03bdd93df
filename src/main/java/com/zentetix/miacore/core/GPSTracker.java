/*
 * The context constructor registers this object for updates from whichever of the GPS and network
 * providers are enabled. It seeds location with the first non-null last known fix, checking GPS
 * before network. canGetLocation becomes true once any provider is registered; onLocationChanged
 * stores new fixes only while it stays true, and setCanGetLocation lets callers switch storing off
 * without unregistering. stopUsingGPS unregisters the listener.
 */
package com.zentetix.miacore.core;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device position through Android's LocationManager, while the location permission
 * is granted and a provider is enabled.
 */
public class GPSTracker extends Service implements LocationListener {

    // Updates at most every minute or every 10 meters.
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private LocationManager locationManager;
    private Location location;
    /**
     * False until a provider is registered; while it is false, incoming fixes are dropped.
     */
    private boolean canGetLocation = false;

    /**
     * For the manifest; the service itself tracks nothing.
     */
    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the location service or the fine-location permission, the tracker stays
        // inactive: no updates, location null, canGetLocation false.
        if (locationManager == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // GPS comes first, so its last known fix is preferred when both providers have one.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                    canGetLocation = true;
                }
            }
        } catch (SecurityException e) {
            // These calls throw SecurityException if the permission is withdrawn after the check;
            // the tracker then keeps whatever it had set before.
            e.printStackTrace();
        }
    }

    /**
     * Stops the location updates.
     */
    public void stopUsingGPS() {
        // locationManager is null after the no-argument constructor, so stopping is then a no-op.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public void setCanGetLocation(boolean canGetLocation) {
        this.canGetLocation = canGetLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // While canGetLocation is false, the previously stored location stays unchanged.
        if (canGetLocation) {
            this.location = location;
        }
    }

    // Abstract before API 30.
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; no interface is returned.
        return null;
    }
}
