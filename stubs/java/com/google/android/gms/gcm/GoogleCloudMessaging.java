// Stand-in for the Google Play services class of this name (Play services runs in its own app and
// cannot run here): no network; register() gives this install's id, made once from a random UUID
// and kept in the SharedPreferences "gcm_stand_in".
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private static final String KEY_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = "stand-in-" + UUID.randomUUID();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
