/*
 * Looks up a position once, in the constructor, and keeps it as two doubles for the getters.
 * getLastKnownLocation checks both location permissions, reads the last fix of each usable
 * provider and keeps the newer one. Without a fix both values stay 0.0, and nothing refreshes them
 * later.
 */
package etop.com.sample.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Reads the device position once, when created, from the last known location of the GPS or the
 * network provider. Latitude and longitude are 0.0 when there is no location permission or no
 * known location.
 */
public class LocationTracker {

    private static final String TAG = "LocationTracker";

    private double latitude = 0.0;
    private double longitude = 0.0;

    public LocationTracker(Context context) {
        Location location = getLastKnownLocation(context);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Of the two providers, the more recent fix wins.
     */
    private Location getLastKnownLocation(Context context) {
        // Both permissions are checked because either one is enough to read the network provider.
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // GPS is read only with fine permission, so coarse alone yields a network fix or null.
            if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                best = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The newer fix by time wins: GPS at 1000 and network at 2000 gives the network
                // fix; equal times keep GPS.
                if (network != null && (best == null || network.getTime() > best.getTime())) {
                    best = network;
                }
            }
        } catch (SecurityException e) {
            // Permission can be taken away between the check and the call; whatever fix was
            // already found is still returned.
            LogUtils.logDebug(TAG, "Location permission revoked: " + e.getMessage());
        }
        return best;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
