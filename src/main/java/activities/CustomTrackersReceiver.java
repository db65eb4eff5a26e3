/*
 * Handles install-referrer broadcasts by passing each intent to Tag Manager's
 * InstallReferrerReceiver first, then logging the referrer extra and saving it under "referrer" in
 * the private "ref" preferences.
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tagmanager.InstallReferrerReceiver;

public class CustomTrackersReceiver extends BroadcastReceiver {
    private static final String TAG = CustomTrackersReceiver.class.getSimpleName();

    public CustomTrackersReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        InstallReferrerReceiver mixpanelReferrerTracking = new InstallReferrerReceiver();
        mixpanelReferrerTracking.onReceive(context, intent);

        Log.d(TAG, "onReceive");

        Log.d("CustomInstallTrackers", "Referrer: " + intent.getStringExtra("referrer"));
        SharedPreferences sharedPreferences = context.getSharedPreferences("ref", Context.MODE_PRIVATE);
        // apply writes in the background without blocking the receiver; a null extra removes the
        // key instead of storing a value.
        sharedPreferences.edit().putString("referrer", intent.getStringExtra("referrer")).apply();
    }
}
