// Stand-in for the Google Play services class of this name (Play services runs in its own app and
// cannot run here): names a service that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
