// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderClient: hands
// on to android.location.LocationManager's GPS provider, one LocationResult per fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fixes reach the callback on the given looper; a callback asked for again is replaced. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // Only the GPS provider and the interval are used; priority and fastest interval are
        // ignored, unlike Play services' fused provider.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
