// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: names the
// drawable resource of a marker icon (nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource this icon was made from (stand-in only, lets a test check the pin). */
    public int getResourceId() {
        return resourceId;
    }
}
