// Stand-in for the Google Play services class of this name (Tag Manager runs with Play services
// and cannot run here): a receiver that does nothing with the install referrer.
package com.google.android.gms.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
