/*
 * Turns an incoming push broadcast into a system notification. onReceive logs each extra, builds
 * an intent that opens MainActivity with the "link" extra, and posts a notification with the
 * "message" text only when that extra is present. getNotificationIcon picks the small icon by
 * platform version.
 */
package gcm;

import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.bralania.R;


public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    public GcmBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // getString returns null for values that are not strings, so such extras are
                // logged as null.
                Log.d("TAG","NOTIFICATION FIELD " + key + " : " + extras.getString(key));

            }
        }

        String message = intent.getStringExtra("message");
        // Either extra may be null; a null link is still handed to MainActivity.
        String link = intent.getStringExtra("link");

        // Open MainActivity with the link when the notification is tapped

        Intent gooshopIntent = new Intent(context, MainActivity.class);
        gooshopIntent.putExtra("link", link);
        // With the fixed request code 1001 and FLAG_UPDATE_CURRENT, each new broadcast overwrites
        // the extras of the same pending intent, so a tap opens the latest link.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, gooshopIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.go);

        // Create notification and set intent

        if (message != null) {

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(largeIcon)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();

            // Show notification

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 12587 makes every new notification replace the one already shown
            // instead of adding another.
            notificationManager.notify(12587, notification);
        }
    }

    private int getNotificationIcon() {

        // Lollipop and later get a separate drawable; older versions reuse the large icon drawable
        // as the small icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.bralania_notification_ico : R.drawable.go;
    }

}
