// Stand-in for the Google Play services class of this name (Play services runs in its own app and
// cannot run here): the location Api and the stand-in FusedLocationApi over Android's
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
