// Stand-in for the Google Play services class of this name (Google Maps runs in the Play services
// app and cannot run here): makes BitmapDescriptors that keep their resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
