// Stand-in for the Google Play services class of this name (Play services runs in its own app and
// cannot run here): the stand-in GoogleApiClient always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
