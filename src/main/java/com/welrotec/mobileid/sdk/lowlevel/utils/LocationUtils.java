package com.welrotec.mobileid.sdk.lowlevel.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Helper that triggers one network-based location fix and returns at once. The location value
 * itself is discarded.
 */
public class LocationUtils {

    /**
     * Requests location updates from the network provider and stops listening after the
     * first location is received.
     * @param context context used to access the location service; {@code null} is ignored
     */
    public static void updateLocation(Context context) {
        // Returns silently without a context, since no location service can be reached.
        if (context == null) return;
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final LocationListener locationListener = new LocationListener() {

            @Override
            public final void onLocationChanged(Location location) {
                try {
                    // Unregistering here makes the request one-shot; without it the listener would
                    // keep receiving updates and keep the provider active.
                    locationManager.removeUpdates(this);
                } catch (SecurityException e) {
                    // missing location permission is ignored
                }
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public final void onProviderEnabled(String provider) {}

            @Override
            public final void onProviderDisabled(String provider) {}
        };
        try {
            // A minimum interval of 1 ms and distance of 1 m ask for an update as soon as the
            // network provider has one. The listener removes itself on the first fix, so only one
            // update is consumed.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1L, 1.0f, locationListener);
        } catch (SecurityException e) {
            // missing location permission is ignored
        }
    }

}
