package gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers this install for push once and keeps the id, in memory and in the "gcm" preferences.
 */
public class GCMRegistrator {
    private static final String TAG = GCMRegistrator.class.getSimpleName();
    private static final String SENDER_ID = "000000000000";
    private static final String PREFERENCES_NAME = "gcm";
    private static final String REG_ID = "regid";

    private static volatile String regid = "";
    private static volatile boolean registering;

    /**
     * Takes the stored id when there is one; otherwise registers on a background thread.
     */
    public static void register(Context context) {
        if (regid.length() > 0 || registering) {
            return;
        }
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(REG_ID, "");
        if (stored.length() > 0) {
            regid = stored;
            return;
        }
        registering = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = GoogleCloudMessaging.getInstance(app).register(SENDER_ID);
                    prefs.edit().putString(REG_ID, id).commit();
                    regid = id;
                } catch (Exception e) {
                    Log.d(TAG, "register failed: " + e);
                } finally {
                    registering = false;
                }
            }
        }).start();
    }

    /**
     * The registration id, or "" while it is not known yet.
     */
    public static String getRegid() {
        return regid;
    }
}
