package activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gcm.GCMRegistrator;
import stubs.server.ShopServer;
import timeline.model.Post;
import utils.GoooSharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the image viewer and push tests. */
final class Viewers {

    /** A new app process: the statics that outlive a test start empty. */
    static void newProcess() throws Exception {
        set(GCMRegistrator.class, "regid", "");
        set(GCMRegistrator.class, "registering", false);
        set(GoooSharedPrefs.class, "prefs", null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts a viewer with a timeline post's extras, passed through a Parcel as between activities. */
    static <T extends Activity> ActivityController<T> open(Class<T> viewer, int index) {
        Post post = MainActivity.postsList.get(index);
        Intent intent = new Intent(MainActivity.mainActivity, viewer).putExtra("postObject", post)
                .putExtra("title", post.getTitle()).putExtra("bigImageUrl", post.getBigImageUrl());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<T> controller = Robolectric.buildActivity(viewer, Intent.CREATOR.createFromParcel(parcel)).setup();
        App.settle();
        return controller;
    }

    /** The pager's page of the post at this position of postsList. */
    static View page(ViewPager pager, int position) throws Exception {
        Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (f.getInt(pager.getChildAt(i).getLayoutParams()) == position) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** One finger taps the view once or twice in a row. */
    static void tap(View view, int times) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, t += 150) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        idle(1500);
    }

    /** The viewer's next page fails while the phone is offline; the swipe after that loads it. */
    static void nextPageAfterAFailedOne(ViewPager pager) throws IOException {
        try {
            App.offline();
            pager.setCurrentItem(8);
            App.settle();
        } finally {
            ShopServer.start();
        }
        assertEquals(10, MainActivity.postsList.size());
        pager.setCurrentItem(9);
        assertTrue(App.until(() -> MainActivity.postsList.size() == 20));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The rows of the latest dialog's list. */
    static List<String> menu() {
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(items.getItem(i).toString());
        }
        return labels;
    }

    /** Opens the more menu and picks the item; returns the toast that follows. */
    static String choose(View more, String item) {
        int toasts = ShadowToast.shownToastCount();
        more.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menu().indexOf(item));
        App.until(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A messenger app on the phone that takes shared text. */
    static void installShareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.ContactPicker";
        info.nonLocalizedLabel = "WhatsApp";
        shadowOf(MainActivity.mainActivity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** The photo view events the server got, as "action_type post_id session_id", sorted. */
    static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (ShopServer.Req r : App.server.requests("track-photo-view")) {
            JSONObject e = new JSONObject(r.body);
            events.add(e.getString("action_type") + " " + e.getLong("post_id") + " " + e.getString("session_id"));
        }
        Collections.sort(events);
        return events;
    }
}
