// Stand-in for the Google Play services class of this name (Google Maps runs in the Play services
// app and cannot run here): the camera position that the stand-in map moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
