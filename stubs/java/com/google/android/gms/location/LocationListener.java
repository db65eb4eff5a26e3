// Stand-in for the Google Play services interface of this name (Play services runs in its own app
// and cannot run here): told of each new location.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
