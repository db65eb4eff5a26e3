// Stand-in for the Google Play services class of this name (Google Maps runs in the Play services
// app and cannot run here): names a marker icon by the drawable resource it came from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
