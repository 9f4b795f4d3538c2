/*
 * Obtains a single location fix through one shared instance. requestLocation records the callback,
 * registers a listener for each enabled provider and schedules a fallback 20 seconds later. The
 * first listener to receive a location cancels the timer, passes the fix on and unregisters both
 * listeners. If no fix arrives in time, the fallback reports the newer last known location, or
 * null. Callback, manager, timer and provider flags live on the one instance, so a new request
 * replaces the callback of one still pending.
 */
package com.lorbevik.client.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder {

    private static LocationFinder instance = null;
    private LocationResultListener callback;
    private LocationManager locationManager;
    private Timer locationTimer;

    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    private LocationFinder() {}

    public static LocationFinder getInstance() {
        if (instance == null)
            instance = new LocationFinder();
        return instance;
    }

    /**
     * Returns false without registering anything, and without ever calling the callback, when
     * neither provider is enabled.
     */
    public boolean requestLocation(Context context, LocationResultListener callback) {

        this.callback = callback;

        // The manager is looked up from the first context passed in and reused on later calls.
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // failures while checking a provider are ignored and leave its previous state
        try { gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (final Exception ex) {}
        try { networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (final Exception ex) {}

        // don't start listeners if no provider is enabled
        if (!gpsEnabled && !networkEnabled) return false;

        // Zero minimum time and distance ask for updates as soon as the provider has them. The
        // first fix ends the request.
        if (gpsEnabled) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        if (networkEnabled) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);

        // A request still pending is replaced, so its fallback must not run any more.
        if (locationTimer != null) locationTimer.cancel();
        locationTimer = new Timer();
        // 20000 ms, so the last-known-location fallback runs 20 seconds after the request.
        locationTimer.schedule(new LastKnownLocationTask(), 20000);
        return true;

    }

    /**
     * Listeners are called on the looper of the thread that called requestLocation. The fallback
     * runs on the Timer's own thread, so the callback may be invoked on either.
     */
    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cancelling first keeps the fallback from reporting a second result for this request.
            locationTimer.cancel();
            callback.onLocationResult(location);
            locationManager.removeUpdates(this);
            // Removing the other provider's listener too stops it from delivering a later
            // duplicate.
            locationManager.removeUpdates(networkListener);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationTimer.cancel();
            callback.onLocationResult(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    
    /**
     * Runs only if no listener delivered a fix within 20 seconds, since the first fix cancels the
     * timer.
     */
    class LastKnownLocationTask extends TimerTask {
        public void run() {

            // ends the timer's thread once this task has run
            locationTimer.cancel();

            // remove updates
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            // get last known location from enabled providers
            Location gpsLocation = null, networkLocation = null;
            // Only providers found enabled at request time are queried. If both return a fix, the
            // strict time comparison below picks network on a tie: GPS and network both at 5000 ms
            // returns network, GPS at 6000 ms returns GPS.
            if (gpsEnabled) gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (networkEnabled) networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // return the newest last known location if available. else return null
            if (gpsLocation != null && networkLocation != null)
                if (gpsLocation.getTime() > networkLocation.getTime())
                    callback.onLocationResult(gpsLocation);
                else
                    callback.onLocationResult(networkLocation);
            else if(gpsLocation != null)
                callback.onLocationResult(gpsLocation);
            else if(networkLocation != null)
                callback.onLocationResult(networkLocation);
            else
                callback.onLocationResult(null);
        }
    }

    /**
     * The location is null when the fallback finds no last known location from any enabled
     * provider.
     */
    public static abstract class LocationResultListener {
        public abstract void onLocationResult(Location location);
    }
}
