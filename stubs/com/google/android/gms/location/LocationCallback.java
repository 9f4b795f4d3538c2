// Stand-in for Play services' com.google.android.gms.location.LocationCallback: hears each
// location fix of a FusedLocationProviderClient.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
