/*
 * Delivers broadcasts as Android would, to the receivers declared in the manifest, and checks the
 * outcome through Robolectric shadows. GCM pushes become notifications whose tap reopens
 * MainActivity on the pushed link, and a push without a message shows nothing. The tests also
 * check that registration stores one id that later urls carry and a new start reuses, and that the
 * install referrer broadcast is kept in, or cleared from, the "ref" preferences.
 */
package activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gcm.GCMRegistrator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerTest {
    private static final String DENIM = App.HOME + "shop?category=denim";

    private static Intent push(String message, String link) {
        // The action and category match what the manifest's GCM receiver filters on; message and
        // link travel as extras.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bralania")
                .putExtra("message", message).putExtra("link", link);
    }

    /** Delivered as Android does, to the receivers that the manifest declares. */
    private static List<Notification> deliver(Intent intent) {
        // Sending through the application lets the manifest receivers pick the intent up, and the
        // idle period lets them run before notifications are read.
        MainActivity.mainActivity.getApplication().sendBroadcast(intent);
        Viewers.idle(100);
        return shadowOf((NotificationManager) MainActivity.mainActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static SharedPreferences prefs(String name) {
        return MainActivity.mainActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String name(Intent broadcast) {
        // The first receiver resolved for the intent shows which manifest entry handles that
        // broadcast.
        return MainActivity.mainActivity.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensItsLink() throws Exception {
        MainActivity main = App.launch(null);
        Intent push = push("Denim week: 20% off", DENIM);
        assertEquals("gcm.GcmBroadcastReceiver", name(push));
        List<Notification> shown = deliver(push);
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Store", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Denim week: 20% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("android.resource://com.bralania/2131034113"), n.sound);
        // The sound uri refers to a raw resource by its numeric id, and this line checks that the
        // id names notification_sound.
        assertEquals("notification_sound", main.getResources().getResourceEntryName(2131034113));

        // Sending the content intent starts MainActivity, which the controller then hands the new
        // intent as a running activity would receive it.
        n.contentIntent.send();
        Intent opened = shadowOf((Application) main.getApplicationContext()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        App.controller.newIntent(opened);
        App.show(App.lastLoaded());
        assertEquals(DENIM, App.pages.get(App.pages.size() - 1));
    }

    @Test
    public void registersOnceAndPutsItsIdIntoUrls() throws Exception {
        Viewers.newProcess();
        App.launch(null);
        assertTrue(App.until(() -> !GCMRegistrator.getRegid().isEmpty()));
        String id = GCMRegistrator.getRegid();
        // The same id is written to two preference files, and the second start relies on the "gcm"
        // one.
        assertEquals(id, prefs("gcm_stand_in").getString("registration_id", null));
        assertEquals(id, prefs("gcm").getString("regid", null));
        App.tap(App.HOME + "map?city=Mostar");
        // The registration id is inserted into loaded urls with more parameters following it.
        assertTrue(App.pages.toString(), App.pages.toString().contains("map?city=Mostar&device=Android&android_device_token=" + id + "&"));

        // the next start takes the kept id at once and registers no more (a registration now would give another)
        prefs("gcm_stand_in").edit().clear().commit();
        Viewers.newProcess();
        App.launch(null);
        assertEquals(id, GCMRegistrator.getRegid());
    }

    @Test
    public void pushWithoutMessageShowsNothingAndANewPushReplacesTheShownOne() throws Exception {
        App.launch(null);
        // A push with a null message posts no notification.
        assertTrue(deliver(push(null, DENIM)).isEmpty());
        deliver(push("First", DENIM));
        List<Notification> shown = deliver(push("Second", App.HOME + "inbox"));
        // The second push replaces the first notification instead of adding a second one, and its
        // tap now carries the new link.
        assertEquals(1, shown.size());
        assertEquals("Second", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(App.HOME + "inbox", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("link"));
    }

    @Test
    public void installReferrerIsKeptInRefPreferences() {
        App.launch(null);
        // Limiting the intent to the app's package keeps the lookup and delivery to its own
        // receivers.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.bralania");
        assertEquals(CustomTrackersReceiver.class.getName(), name(referrer));
        deliver(new Intent(referrer).putExtra("referrer", "utm_source=newsletter&utm_campaign=denim"));
        assertEquals("utm_source=newsletter&utm_campaign=denim", prefs("ref").getString("referrer", null));

        // a broadcast without a referrer drops the kept one
        deliver(referrer);
        assertNull(prefs("ref").getString("referrer", null));
    }
}
