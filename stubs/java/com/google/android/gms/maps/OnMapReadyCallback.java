// Stand-in for the Google Play services interface of this name (Google Maps runs in the Play
// services app and cannot run here): told when the stand-in map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
