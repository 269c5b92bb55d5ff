/*
 * Keeps the best recent network-provider location in one shared instance, which ExifWriter reads
 * for GPS tags. startTracking subscribes only when the location-tag setting is on and a location
 * permission is granted, and it seeds lastLocation from the last known fix. Each later update
 * replaces that fix only if isBetterLocation prefers the new one. stopTracking unsubscribes.
 */
package xyz.obneza.film.tokyo.system;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

public final class LocationTracker {
    private static final LocationTracker instance = new LocationTracker();

    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    private LocationTracker() {}

    public static LocationTracker getInstance() {
        return instance;
    }

    private void onLocationUpdate(Location location) {
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
        }
    }

    /**
     * Decides by time first, then by accuracy, where a larger accuracy value means a wider error
     * radius. A fix more than two minutes newer always wins, and one more than two minutes older
     * always loses.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        int twoMinutes = 1000 * 60 * 2;

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > twoMinutes;
        boolean isSignificantlyOlder = timeDelta < -twoMinutes;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates toward zero, so accuracies less than one metre apart count as equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = equalsProviders(location.getProvider(), currentBestLocation.getProvider());

        // Example: a fix 30 s newer with accuracy 50 against 20 is less accurate by 30, so only
        // the last clause can pass. It wins if both fixes share a provider, since 30 is within the
        // 200 margin.
        return isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    private boolean equalsProviders(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void startTracking(Context context) {
        if (!Settings.getInstance().isSaveLocationTags(context)) {
            return;
        }
        if (!hasLocationPermission(context)) {
            return;
        }

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Zero minimum time and distance ask for every update the provider gives.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            // Overwrites any earlier fix without comparison, and sets null when the provider has
            // none.
            lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void stopTracking(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Runs whether or not startTracking subscribed.
        manager.removeUpdates(listener);
    }
}
