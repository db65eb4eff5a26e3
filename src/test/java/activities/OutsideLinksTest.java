/*
 * Robolectric tests for links that leave the web view or end the session: the native-share scheme,
 * market links, a Facebook login page and logout, plus the offer to turn on location services.
 * Each test launches the main activity and opens pages through App.tap. It reads started
 * activities with started, which consumes the next started intent on each call, so starts from
 * earlier taps are drained before the one under test is read. offers counts the shown location
 * dialogs by their message.
 */
package activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import utils.GoooSharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutsideLinksTest {
    private static final String HOME = App.HOME;

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns and gives null once none
     * is left.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void nativeShareOpensShareChooserWithMessageAndUrl() {
        MainActivity activity = App.launch(null);
        App.tap(HOME + "product?id=5");
        // Drains whatever the product tap started, so the next read is the share chooser.
        started(activity);
        // URL and message are encoded as query values; the share text is the message, one space,
        // then the URL.
        App.tap(HOME + "native-share?url=" + Uri.encode("http://www.store.example/wrapper/product?id=5")
                + "&message=" + Uri.encode("Look at this bag"));
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Look at this bag http://www.store.example/wrapper/product?id=5", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nativeShareWithoutMessageSendsTheUrlAlone() {
        MainActivity activity = App.launch(null);
        // With no message parameter the share text is the URL alone, with no leading space.
        App.tap(HOME + "native-share?url=" + Uri.encode("http://www.store.example/wrapper/product/9"));
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.store.example/wrapper/product/9", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void marketLinkOpensStoresPage() {
        MainActivity activity = App.launch(null);
        App.tap(HOME + "shop");
        started(activity);
        // The market link must become the https store page for the same id, and the final null
        // check proves only that one intent was started.
        App.tap("market://details?id=com.example.store");
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.store", view.getDataString());
        assertNull(started(activity));
    }

    @Test
    public void facebookLoginStopsInWebViewAndOpensOutside() {
        MainActivity activity = App.launch(null);
        App.tap(HOME + "login");
        started(activity);
        // The redirect is encoded so it stays a single query value.
        String facebook = "https://m.facebook.com/dialog/oauth?client_id=1&redirect_uri=" + Uri.encode(HOME + "login");
        App.tap(facebook);
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(facebook, view.getDataString());
        // Header and footer stay hidden, as on the login page.
        assertEquals(View.GONE, MainActivity.topPanel.getVisibility());
        assertEquals(View.GONE, MainActivity.buttonPanel.getVisibility());
    }

    @Test
    public void logoutEndsTheSession() {
        App.launch(null);
        CookieManager.getInstance().setCookie(HOME, "session=abc123");
        App.tap(HOME + "shop");
        // Opening posts from the footer and showing the loaded page fills the post list and user
        // id, so the logout has state to clear.
        MainActivity.buttonPosts.performClick();
        App.show(App.lastLoaded());
        // A nonzero display count, so the reset to zero can be seen.
        GoooSharedPrefs.getPreferences().setNumberOfDisplays(4);
        assertFalse(MainActivity.postsList.isEmpty());
        assertEquals("1001", MainActivity.userId);
        assertTrue(MainActivity.ALL_COOKIES.contains("session=abc123"));

        // the web view's part done step by step: the session ends as the logout page starts
        String logout = HOME + "logout";
        // The logout URL is not intercepted; the web view loads it itself.
        assertFalse(MainActivity.webClient.shouldOverrideUrlLoading(MainActivity.wv, logout));
        MainActivity.wv.loadUrl(logout);
        MainActivity.webClient.onPageStarted(MainActivity.wv, logout, null);
        // At page start, the home URL's cookies, the cookie string, the user id, the posts, the
        // drawer settings and the display count are all cleared.
        assertNull(CookieManager.getInstance().getCookie(HOME));
        assertEquals("", MainActivity.ALL_COOKIES);
        assertEquals("", MainActivity.userId);
        assertTrue(MainActivity.postsList.isEmpty());
        assertTrue(MainActivity.drawerMenu.settingsItems.isEmpty());
        assertEquals(0, GoooSharedPrefs.getPreferences().getNumberOfDisplays());
        // Once the page finishes, the cookie string goes from empty to null, and the header stays
        // hidden.
        MainActivity.webClient.onPageFinished(MainActivity.wv, logout);
        App.settle();
        assertNull(MainActivity.ALL_COOKIES);
        assertEquals(View.GONE, MainActivity.topPanel.getVisibility());
    }

    @Test
    public void locationServicesTurnedOffAreOfferedOncePerPage() {
        MainActivity activity = App.launch(null);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Starts at zero, so the later counts come only from this test's taps.
        assertEquals(0, offers().size());
        // With both providers off, each new page raises the offer again: two pages give two
        // dialogs.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        App.tap(HOME + "shop");
        assertEquals(1, offers().size());
        App.tap(HOME + "product?id=5");
        assertEquals(2, offers().size());

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the system location settings.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.until(() -> !offer.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the network provider back on, a further page raises no new offer, so the count
        // stays 2.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        App.tap(HOME + "inbox");
        assertEquals(2, offers().size());
    }

    /**
     * Scans every dialog shown so far and keeps alert dialogs with the location message;
     * String.valueOf turns a null message into the text null, which never matches.
     */
    private static List<Dialog> offers() {
        List<Dialog> offers = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && "Location services are turned off".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                offers.add(dialog);
            }
        }
        return offers;
    }
}
