/*
 * Robolectric tests of the store map inside MainActivity. Each test sets or omits a device
 * location, starts the app, opens a map or shop page with App.tap, and then checks markers, info
 * windows, routes and the drawer lock mode, and that leaving the page clears them. The helpers
 * find a marker by its Store name, read text views in the open info window, feed a console line to
 * the web view's chrome client, and drive a marker click plus a window click until one polyline
 * ends at that marker. State is read through MainActivity statics and the activity's markers map,
 * so each check must come after the page load or tap that fills them.
 */
package activities;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import com.bralania.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import model.Store;
import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreMapTest {
    /**
     * A console line as the shop page would print it: the BRALANIA_JSON= prefix, then a JSON array
     * of two stores. Bihac has status_icon_red true and Banja Luka false, and the shop test
     * expects them to get the store icon and the product icon respectively.
     */
    private static final String SHOP_STORES = "BRALANIA_JSON=[{\"name\":\"Banja Luka\",\"address\":\"Gospodska 1\",\"city\":\"Banja Luka\","
            + "\"latitude\":44.77,\"longitude\":17.19,\"status\":\"Has it\",\"status_color\":\"#2e7d32\",\"name_color\":\"#1565c0\","
            + "\"status_icon_red\":false,\"distance\":\"1.2 km\"},{\"name\":\"Bihac\",\"address\":\"Bosanska 3\",\"city\":\"Bihac\","
            + "\"latitude\":44.8169,\"longitude\":15.8708,\"status\":\"Last one\",\"status_color\":\"#c62828\",\"name_color\":\"#1565c0\","
            + "\"status_icon_red\":true,\"distance\":\"120.0 km\"}]";

    /** The device's location (GPS on, a last location), or none, before the app starts. */
    private static MainActivity launchAt(LatLng device) {
        // With null, no provider is enabled and no location is simulated, so the app starts with
        // no known device location, which the last test relies on.
        if (device != null) {
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(device.latitude);
            location.setLongitude(device.longitude);
            // A current time keeps this fix the newest of the providers' last known locations.
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
        // The location is set up before launch so that it is already there when the app first
        // asks.
        return App.launch(null);
    }

    private static Marker store(MainActivity activity, String name) {
        // Linear search of the activity's marker-to-Store map by store name; if two stores share a
        // name, the first entry the iteration meets wins.
        for (Map.Entry<Marker, Store> e : activity.markers.entrySet()) {
            if (e.getValue().name.equals(name)) {
                return e.getKey();
            }
        }
        // The failure message lists every store held, so a missing name shows what was loaded
        // instead.
        throw new AssertionError("no marker for " + name + " in " + activity.markers.values());
    }

    private static TextView window(int id) {
        // Reads from the info window the map currently shows; that view is null when no window is
        // open, so call this only after clickMarker on a store marker.
        return (TextView) MainActivity.map.getInfoWindowView().findViewById(id);
    }

    private static int lockMode() {
        return MainActivity.drawer.getDrawerLockMode(GravityCompat.START);
    }

    /** A console line of the page shown (a javascript: url that the app loads leaves the web view's url as it was). */
    private static void console(String line) {
        // Pushing the last tapped page onto the history makes the web view report that page's url,
        // so the console line is judged against the shop page rather than the url left by a
        // javascript: load.
        shadowOf(MainActivity.wv).pushEntryToHistory(App.pages.get(App.pages.size() - 1));
        // Only the message text varies between the tests; the source and line number are fixed.
        MainActivity.wv.getWebChromeClient().onConsoleMessage(new ConsoleMessage(line, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    private static Polyline routeTo(final Marker marker) {
        // Opening the window and then clicking it is what asks for a route. The wait holds only
        // when the map has exactly one polyline and that polyline's last point equals the marker's
        // position.
        MainActivity.map.clickMarker(marker);
        MainActivity.map.clickInfoWindow(marker);
        assertTrue(App.until(() -> MainActivity.map.getPolylines().size() == 1 && marker.getPosition().equals(
                MainActivity.map.getPolylines().get(0).getPoints().get(MainActivity.map.getPolylines().get(0).getPoints().size() - 1))));
        return MainActivity.map.getPolylines().get(0);
    }

    @Test
    public void mapPageShowsStoresWindowsAndRoutesAndLeavingItCleansUp() {
        // These coordinates must reappear in the page url and as the route origin in the
        // directions request.
        LatLng device = new LatLng(43.85, 18.39);
        final MainActivity activity = launchAt(device);
        App.tap(App.HOME + "map");
        // The three stores come from the map page's response. The device marker is not in
        // activity.markers, which is why map.getMarkers() counts 4 below.
        assertTrue(App.until(() -> activity.markers.size() == 3));

        String page = App.pages.get(App.pages.size() - 1);
        // The device latitude and longitude are appended as query parameters to the page that is
        // loaded.
        assertTrue(page, page.startsWith(App.HOME + "map?") && page.contains("&latitude=43.85&longitude=18.39"));
        List<ShopServer.Req> posts = App.server.requests("/wrapper/map");
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).method);
        // The page was fetched exactly once, by POST, at the same url that was recorded as shown.
        assertEquals(page, "http://" + posts.get(0).host + posts.get(0).path);
        // a strip of web page above the map, the map buttons on, the drawer's swipe locked
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.mapFragment.getView().getVisibility());
        assertEquals(View.VISIBLE, MainActivity.mapButtons.getVisibility());
        assertEquals(MainActivity.calculatedShowRouteMargin, MainActivity.wv.getLayoutParams().height);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());

        // Three stores plus the device marker.
        assertEquals(4, MainActivity.map.getMarkers().size());
        assertEquals(device, MainActivity.meMarker.getPosition());
        Marker mostar = store(activity, "Store Mostar");
        Marker tuzla = store(activity, "Store Tuzla");
        // The two stores are expected to get different icons.
        assertEquals(R.drawable.marker_store, mostar.getIcon().getResourceId());
        assertEquals(R.drawable.marker_product, tuzla.getIcon().getResourceId());

        MainActivity.map.clickMarker(mostar);
        assertEquals("Store Mostar", window(R.id.textName).getText().toString());
        assertEquals("Closes in 30 min", window(R.id.textStatus).getText().toString());
        assertEquals("73.3 km", window(R.id.textDistance).getText().toString());
        assertEquals("Kralja Tvrtka 5", window(R.id.textAdress).getText().toString());
        assertEquals("Mostar", window(R.id.textCity).getText().toString());
        // Colours are compared as parsed ints, the form that getCurrentTextColor returns.
        assertEquals(Color.parseColor("#1565c0"), window(R.id.textName).getCurrentTextColor());
        assertEquals(Color.parseColor("#c62828"), window(R.id.textStatus).getCurrentTextColor());

        // The travel mode button is pressed before the route is requested, so the request must
        // carry mode=walking.
        activity.findViewById(R.id.buttonWalk).performClick();
        Polyline walk = routeTo(mostar);
        assertEquals(device, walk.getPoints().get(0));
        List<ShopServer.Req> asked = App.server.requests("/maps/api/directions/json");
        assertEquals(1, asked.size());
        // The path must hold the origin and destination as lat,lng pairs in that order, and also
        // the two pairs joined by ||. Here 43.3438,17.8078 is where the Mostar marker stands,
        // since routeTo's wait already required the line to end there.
        assertTrue(asked.get(0).path, asked.get(0).path.contains("43.85,18.39||43.3438,17.8078") && asked.get(0).path.contains("mode=walking")
                && asked.get(0).path.contains("origin=43.85,18.39&destination=43.3438,17.8078&"));

        activity.findViewById(R.id.buttonDrive).performClick();
        // The second route supersedes the first: the walking line is hidden, and the new driving
        // line also starts at the device.
        Polyline drive = routeTo(tuzla);
        assertFalse(walk.isVisible());
        assertEquals(device, drive.getPoints().get(0));
        // Index 1 is the second directions request, the driving one.
        assertTrue(App.server.requests("/maps/api/directions/json").get(1).path.contains("mode=driving"));
        tuzla.hideInfoWindow(); // the "me" marker opens no window
        MainActivity.map.clickMarker(MainActivity.meMarker);
        assertNull(MainActivity.map.getInfoWindowView());

        // Only the device marker survives the page change: four markers before, one after.
        App.tap(App.HOME + "profile");
        assertTrue(activity.markers.isEmpty());
        assertEquals(1, MainActivity.map.getMarkers().size());
        assertTrue(MainActivity.map.getPolylines().isEmpty());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
        assertEquals(View.GONE, MainActivity.mapFragment.getView().getVisibility());
        assertEquals(View.GONE, MainActivity.mapButtons.getVisibility());
    }

    @Test
    public void shopPageConsoleLinePutsItsStoresOnTheMap() {
        // The device is placed at Banja Luka's coordinates from SHOP_STORES.
        MainActivity activity = launchAt(new LatLng(44.77, 17.19));
        App.tap(App.HOME + "shop?category=new");
        // No map page is loaded here, so the stores come only from the shop page's console line.
        console(SHOP_STORES);
        assertEquals(2, activity.markers.size());
        Marker bihac = store(activity, "Bihac");
        assertEquals(R.drawable.marker_store, bihac.getIcon().getResourceId());
        assertEquals(R.drawable.marker_product, store(activity, "Banja Luka").getIcon().getResourceId());
        // The marker sits at the latitude and longitude given in the JSON, 44.8169 and 15.8708.
        assertEquals(new LatLng(44.8169, 15.8708), bihac.getPosition());
        MainActivity.map.clickMarker(bihac);
        // The distance text is the JSON's "120.0 km" string, taken as given.
        assertEquals("120.0 km", window(R.id.textDistance).getText().toString());
        assertEquals("Bihac", window(R.id.textCity).getText().toString());
    }

    @Test
    public void consoleLinesOutsideTheShopOrNotStoresChangeNothing() {
        MainActivity activity = launchAt(null);
        App.tap(App.HOME + "shop?category=new");
        // A line with the prefix but a store lacking fields, and a line where the prefix is not at
        // the start, must both add nothing.
        console("BRALANIA_JSON=[{\"name\":\"broken\"}]");
        console("loaded " + SHOP_STORES);
        assertTrue(activity.markers.isEmpty());
        // The same line with the prefix at the start is accepted, which shows the two earlier
        // lines were refused for their content and not because of the page.
        console(SHOP_STORES);
        assertEquals(2, activity.markers.size());

        App.tap(App.HOME + "profile");
        // On a page other than the shop, the line is ignored and the store markers are gone. With
        // no device location there is no device marker either, so the map is fully empty.
        console(SHOP_STORES);
        assertTrue(activity.markers.isEmpty());
        assertTrue(MainActivity.map.getMarkers().isEmpty());
    }

    @Test
    public void withoutTheDeviceLocationTheMapCentreIsSentAndNoRouteIsDrawn() {
        final MainActivity activity = launchAt(null);
        App.tap(App.HOME + "map?city=all");
        assertTrue(App.until(() -> activity.markers.size() == 3));

        String page = App.pages.get(App.pages.size() - 1);
        // With no device fix, the map's centre, 44.668653 and 17.135238999999956, is sent in its
        // place.
        assertTrue(page, page.contains("&latitude=44.668653&longitude=17.135238999999956"));
        // The query from the tapped url comes first, and the app's own parameters follow after the
        // &.
        assertEquals(1, App.server.requests("/wrapper/map?city=all&").size());
        assertNull(MainActivity.me_location);
        assertNull(MainActivity.meMarker);
        assertEquals(3, MainActivity.map.getMarkers().size());

        Marker mostar = store(activity, "Store Mostar");
        MainActivity.map.clickMarker(mostar);
        assertNotNull(MainActivity.map.getInfoWindowView());
        MainActivity.map.clickInfoWindow(mostar);
        // Settling lets any pending route work run, so the emptiness checks below do not race it.
        App.settle();
        assertTrue(MainActivity.map.getPolylines().isEmpty());
        assertTrue(App.server.requests("/maps/api/directions/json").isEmpty());
        // Clicking the window without a location must not close the activity.
        assertFalse(activity.isFinishing());
    }
}
