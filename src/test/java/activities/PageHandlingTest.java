/*
 * Robolectric tests for how the main activity handles pages as they load. They cover which pages
 * are shown full screen, the query parameters added to wrapper links, cookies, the search hint,
 * per-page callbacks, and the dialog for a failed load. Pages are opened with App.tap, and the URL
 * actually loaded is read back as the last entry of App.pages. The web client's callbacks are also
 * called directly to step through a load by hand.
 */
package activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gcm.GCMRegistrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageHandlingTest {
    private static final String HOME = App.HOME;

    @Test
    public void homeLoginRegisterAndPublicPagesAreFullScreenOthersHaveHeaderAndFooter() {
        App.launch(null);
        String[] pages = {"shop", "login", "profile", "register?step=1", "inbox", "product?id=5&publicPage=1",
                "inbox", "http://www.store.example/wrapper"};
        // One letter per state, starting with the launch page: home F, shop h, login F, profile h,
        // register F, inbox h, public product F, inbox h, wrapper root F, giving FhFhFhFhF.
        StringBuilder seen = new StringBuilder(fullScreen());
        for (String page : pages) {
            // Absolute links are tapped as given, and others are joined to HOME.
            App.tap(page.startsWith("http") ? page : HOME + page);
            seen.append(fullScreen());
        }
        assertEquals("FhFhFhFhF", seen.toString());
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
    }

    /** F: header and footer hidden, h: both shown. */
    private static String fullScreen() {
        int top = MainActivity.topPanel.getVisibility();
        // Header and footer must share one visibility; a mismatch fails here, before the letter is
        // chosen.
        assertEquals(top, MainActivity.buttonPanel.getVisibility());
        return top == View.GONE ? "F" : "h";
    }

    private static String last() {
        return App.pages.get(App.pages.size() - 1);
    }

    @Test
    public void wrapperLinkGetsDeviceTokenAndPositionAddedOnce() {
        // A GPS position is fed to the location manager before launch, and after the first tap the
        // test waits until me_location is set.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(44.8);
        location.setLongitude(20.4);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        App.launch(null);
        App.tap(HOME + "shop");
        assertTrue(App.until(() -> MainActivity.me_location != null));
        // The added suffix: device and token, then the position twice, as latitude/longitude and
        // as userLatitude/userLongitude.
        String added = "device=Android&android_device_token=" + GCMRegistrator.getRegid()
                + "&latitude=44.8&longitude=20.4&userLatitude=44.8&userLongitude=20.4";
        assertFalse(GCMRegistrator.getRegid().isEmpty());

        // The tap adds one entry, the rewritten URL, and does not also list the original.
        int before = App.pages.size();
        App.tap(HOME + "product?id=5");
        assertEquals(before + 1, App.pages.size());
        assertEquals(HOME + "product?id=5&" + added, last());
        // The rewritten URL is not overridden again, so the suffix is added only once.
        assertFalse(MainActivity.webClient.shouldOverrideUrlLoading(MainActivity.wv, last()));

        App.tap(HOME + "inbox");
        // A URL without a query gets ?& before the suffix.
        assertEquals(HOME + "inbox?&" + added, last());
    }

    @Test
    public void positionRulesForLinksWithAndWithoutALocation() {
        App.launch(null);
        App.tap(HOME + "shop");
        // No position was simulated here, so me_location stays null.
        assertEquals(null, MainActivity.me_location);
        // no location yet: a page with a query stays as it is, a map page gets the map's centre
        App.tap(HOME + "product?id=5");
        assertEquals(HOME + "product?id=5", last());
        App.tap(HOME + "inbox");
        assertEquals(HOME + "inbox", last());
        // A map page without a position still gets the device token and a fixed pair of
        // coordinates, used for both position pairs.
        App.tap(HOME + "shop/map?store=2");
        assertTrue(last().endsWith("store=2&device=Android&android_device_token="
                + GCMRegistrator.getRegid() + "&latitude=44.668653&longitude=17.135238999999956"
                + "&userLatitude=44.668653&userLongitude=17.135238999999956"));

        // A location is set by hand to check links that must stay untouched even when one is
        // known.
        MainActivity.me_location = new com.google.android.gms.maps.model.LatLng(1, 2);
        // a link that has its position, an outside link and the home page are left alone
        String[] untouched = {HOME + "shop/map?latitude=3&longitude=4", "https://www.shop.example/wrapper/x?a=1", HOME};
        for (String url : untouched) {
            // The URL is the failure message, so a failing case names itself.
            assertFalse(url, MainActivity.webClient.shouldOverrideUrlLoading(MainActivity.wv, url));
        }
    }

    @Test
    public void pageKeepsCookiesTakesSearchHintAndRunsItsCallbacksOnce() {
        App.launch(null);
        // Both cookies are set for the home URL; the encoded search value becomes the decoded hint
        // of the search field.
        CookieManager.getInstance().setCookie(HOME, "session=abc123");
        CookieManager.getInstance().setCookie(HOME, "search=Find%20a%20look");
        final int[] runs = {0};
        // A callback for favorites must not run on other pages, must run once when favorites
        // loads, and must then be removed.
        MainActivity.addCallback(HOME + "favorites", new MainActivity.OnPageLoaded() {
            @Override
            public void loadedPage() {
                runs[0]++;
            }
        });
        App.tap(HOME + "shop");
        assertEquals(0, runs[0]);
        assertTrue(MainActivity.ALL_COOKIES.contains("session=abc123"));
        assertEquals("Find a look", MainActivity.mainActivity.txtSearch.getHint().toString());

        App.tap(HOME + "favorites");
        assertTrue(App.until(() -> runs[0] == 1));
        // Loading favorites again does not run it, because the entry was removed after the first
        // run.
        App.tap(HOME + "favorites");
        App.settle();
        assertEquals(1, runs[0]);
        assertFalse(MainActivity.callbacks.containsKey(HOME + "favorites"));

        // the web view often finishes the same page twice in a row
        MainActivity.addCallback(HOME + "favorites", () -> runs[0]++);
        MainActivity.webClient.onPageFinished(MainActivity.wv, HOME + "favorites");
        MainActivity.webClient.onPageFinished(MainActivity.wv, HOME + "favorites");
        App.settle();
        assertEquals(2, runs[0]);
    }

    @Test
    public void failedPageShowsNetworkDialogWhoseRetryReloads() {
        App.launch(null);
        App.tap(HOME + "shop");
        // A host lookup failure on a wrapper page raises the network dialog; no reload has
        // happened yet.
        MainActivity.webClient.onReceivedError(MainActivity.wv, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", HOME + "shop");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
        assertEquals("Please check your network", shadowOf(dialog).getMessage().toString());
        assertEquals(0, shadowOf(MainActivity.wv).getReloadInvocations());
        // Retry dismisses the dialog and reloads the web view exactly once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.until(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(1, shadowOf(MainActivity.wv).getReloadInvocations());

        // an outside store link that fails shows nothing
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity.webClient.onReceivedError(MainActivity.wv, WebViewClient.ERROR_UNSUPPORTED_SCHEME,
                "net::ERR_UNKNOWN_URL_SCHEME", "market://details?id=com.example.store");
        // The number of shown dialogs is unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
