// Stand-in for Play services' com.google.android.gms.location.LocationServices: hands out a
// FusedLocationProviderClient that works through android.location.LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
