/*
 * Robolectric tests drive post creation from start to upload. A page link on the home URL picks
 * the kind of post, Pictures supplies a camera or gallery picture, the location screen follows,
 * and the Skip or Add location button uploads to the stub server held by App. The helpers run in
 * that order: promotions() or App.tap starts the flow, locationScreen() fetches the fragment,
 * mapOf() waits for the asynchronous map, and post() clicks a button and waits for both the upload
 * and the timeline load. Results are read from MainActivity's static fields and from App.server
 * rather than from the activity instance.
 */
package activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bralania.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

import adapters.PromoExpandableAdapter;
import gcm.GCMRegistrator;
import jaldafen.PostLocationFragment;
import model.Promotion;
import stubs.server.ShopServer;
import timeline.model.Post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {
    /**
     * Set by start() before every test, so each test begins from a freshly launched activity. Used
     * to feed camera or gallery results and to reach system services.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = App.launch(null);
        Pictures.mediaProvider();
    }

    /**
     * Taps the create-post page link and checks that the native pane replaced the web view. It
     * then waits until the list has drawn at least one row, so callers can safely read
     * getChildAt(0).
     */
    private ExpandableListView promotions() {
        App.tap(App.HOME + "create-post");
        assertEquals(View.GONE, MainActivity.wv.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.mainContent.getVisibility());
        // The promotions list must be the first child of mainContent, or this cast fails.
        final ExpandableListView list = (ExpandableListView) MainActivity.mainContent.getChildAt(0);
        assertTrue(App.until(() -> list.getChildCount() > 0));
        return list;
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
     * lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private PostLocationFragment locationScreen() {
        // Settling first commits the fragment transaction that follows a picked picture; without
        // it findFragmentById could still return null.
        App.settle();
        PostLocationFragment screen = (PostLocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        assertEquals(View.VISIBLE, MainActivity.mainContent.getVisibility());
        assertEquals(View.GONE, MainActivity.wv.getVisibility());
        return screen;
    }

    private static GoogleMap mapOf(PostLocationFragment screen) {
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // anonymous class, whose captured locals must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.location_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        assertTrue(App.until(() -> map[0] != null));
        return map[0];
    }

    /** Taps Skip or Add location; the upload ends on the timeline page, which then loads. Returns the server's new post. */
    private static JSONObject post(int button) throws Exception {
        // Counting the uploads first makes both the wait and get(before) refer to the upload this
        // click causes, not an earlier one in the same test.
        final int before = App.server.uploads().size();
        MainActivity.mainContent.findViewById(button).performClick();
        // Both conditions are needed, because the upload can be recorded before the timeline page
        // has loaded.
        assertTrue(App.until(() -> App.server.uploads().size() > before && App.lastLoaded().equals(MainActivity.baseUrlNoApi)));
        App.show(App.lastLoaded());
        assertEquals(View.VISIBLE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
        // The new post must sit at the top of postsList. Its id fetches what the server stored,
        // and its big image URL must equal the uploaded file's URL.
        Post first = MainActivity.postsList.get(0);
        JSONObject kept = App.server.post(first.getPostId());
        assertEquals(App.server.uploads().get(before).url, first.getBigImageUrl());
        return kept;
    }

    /**
     * Form fields of the most recent upload; throws IndexOutOfBoundsException when nothing was
     * uploaded.
     */
    private static Map<String, String> lastFields() {
        List<ShopServer.Upload> uploads = App.server.uploads();
        return uploads.get(uploads.size() - 1).fields;
    }

    @Test
    public void promotionPostWithCameraAndLocation() throws Exception {
        View row = promotions().getChildAt(0);
        assertEquals("Summer Look Contest", text(row, R.id.promotion_name));
        assertEquals("Adria Denim", text(row, R.id.brand_name));
        // Days and hours are fixed but minutes and seconds may vary, since the countdown keeps
        // running while the test works.
        assertTrue(text(row, R.id.promotion_remain_time).matches("4d 23h \\d+m \\d+s"));

        row.findViewById(R.id.choose_icon).performClick();
        assertEquals(1, MainActivity.promotion_id);
        // Throughout these tests, choice 0 is followed by a camera result and choice 1 by a
        // gallery result.
        Pictures.choose(0);
        // The picture is 4 wide and 3 high, so the stored small_width read at the end is "4".
        Pictures.camera(activity, Pictures.png(4, 3));
        PostLocationFragment screen = locationScreen();
        GoogleMap map = mapOf(screen);
        // the location is unknown: the map shows Bosnia
        assertEquals(new LatLng(44.668653, 17.135238999999956), map.getCameraPosition().target);
        assertEquals(6f, map.getCameraPosition().zoom, 0f);
        // Both directions are checked, so each button must set its map type rather than toggle it.
        screen.getView().findViewById(R.id.buttonLocationSat).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        screen.getView().findViewById(R.id.buttonLocationMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        ((TextView) screen.getView().findViewById(R.id.editTextComment)).setText("Beach day");

        // Add location sends the map's centre. 17.135238999999956 and 17.135239 differ by far less
        // than 1e-9, so the stored longitude passes.
        JSONObject kept = post(R.id.buttonAddLocation);
        // No title was entered, so the stored title is the default one.
        assertEquals("Default title", kept.getString("title"));
        assertEquals("Beach day", kept.getString("comment"));
        assertEquals(1, kept.getInt("promotion_id"));
        assertEquals(44.668653, kept.getDouble("post_latitude"), 1e-9);
        assertEquals(17.135239, kept.getDouble("post_longitude"), 1e-9);
        assertEquals("4", kept.getJSONObject("post").getJSONObject("image").getString("small_width"));
        assertEquals(-1, MainActivity.promotion_id);
    }

    @Test
    public void otherWaysInPostWithTheirFlags() throws Exception {
        App.tap(App.HOME + "create-free-post");
        Pictures.choose(1);
        Pictures.gallery(activity, Pictures.png(5, 5));
        locationScreen();
        // A free post has no promotion and is public. Skip sends no coordinates at all, so the key
        // is absent rather than zero.
        JSONObject free = post(R.id.buttonSkip);
        assertEquals(0, free.getInt("promotion_id"));
        assertEquals(0, free.getInt("private"));
        assertFalse(free.has("post_latitude"));

        App.tap(App.HOME + "create-private-post");
        Pictures.choose(0);
        Pictures.camera(activity, Pictures.png(5, 5));
        locationScreen();
        // The private-post link is the only one here that sets private to 1.
        assertEquals(1, post(R.id.buttonSkip).getInt("private"));

        // The query's type reaches the upload fields unchanged, while the server resolves tag_id
        // into the post's tag names.
        App.tap(App.HOME + "new-post?type=gallery_camera&tag_id=5");
        Pictures.choose(1);
        Pictures.gallery(activity, Pictures.png(5, 5));
        locationScreen();
        JSONObject tagged = post(R.id.buttonSkip);
        assertEquals("gallery_camera", lastFields().get("type"));
        assertEquals("Streetwear", tagged.getJSONArray("free_post_tags").getJSONObject(0).getString("name"));
        assertEquals(0, tagged.getInt("private"));

        // straight to the camera, no dialog
        App.tap(App.HOME + "new-post?type=camera&tag_id=4");
        // With type=camera the image source dialog is never shown, so the camera result is fed
        // without calling Pictures.choose.
        assertFalse(MainActivity.imageSource.isShowing());
        Pictures.camera(activity, Pictures.png(5, 5));
        locationScreen();
        JSONObject camera = post(R.id.buttonSkip);
        assertEquals("camera", lastFields().get("type"));
        assertEquals("Summer", camera.getJSONArray("free_post_tags").getJSONObject(0).getString("name"));
    }

    @Test
    public void openedPromotionShowsDetailsPrizesAndBrandLinkAndExpires() {
        ExpandableListView list = promotions();
        // Expanding the first group adds its child row, giving two list children.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(App.until(() -> list.getChildCount() == 2));
        View child = list.getChildAt(1);
        assertTrue(text(child, R.id.promotion_details).startsWith("Show your summer outfit"));
        // The rules text must be drawn in red.
        assertEquals(Color.parseColor("#c62828"), ((TextView) child.findViewById(R.id.promotion_rules)).getCurrentTextColor());
        LinearLayout prizes = (LinearLayout) child.findViewById(R.id.father);
        // Four prize rows. The first shows the cup glyph, the second the silver trophy colour, and
        // the fourth the generic prize glyph.
        assertEquals(4, prizes.getChildCount());
        assertEquals("Gift card 300 KM", text(prizes.getChildAt(0), R.id.prize_text));
        assertEquals("Cup", text(prizes.getChildAt(0), R.id.prize_image));
        assertEquals(activity.getResources().getColor(R.color.silver_trophy), ((TextView) prizes.getChildAt(1).findViewById(R.id.prize_image)).getCurrentTextColor());
        assertEquals("Prize", text(prizes.getChildAt(3), R.id.prize_image));

        // the brand opens its timeline in the web view's place
        child.findViewById(R.id.brand_name).performClick();
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
        // The brand link loads a tag timeline URL that carries the device name and the current GCM
        // registration id.
        assertEquals(App.HOME + "timeline?by_tag_id=8&device=Android&android_device_token=" + GCMRegistrator.getRegid(), App.lastLoaded());
        App.show(App.lastLoaded());
        assertEquals(View.VISIBLE, MainActivity.timeline_2.getVisibility());
        assertEquals(8, MainActivity.postsList.get(0).getTagId());

        // the countdown runs out while the list shows: the promotion goes
        final ExpandableListView again = promotions();
        final PromoExpandableAdapter adapter = (PromoExpandableAdapter) again.getExpandableListAdapter();
        // Moves the adapter's time base back by seconds_left minus 2 seconds, leaving about two
        // seconds. For example, seconds_left "432000" subtracts 431998000 ms. The long literal
        // keeps the product in long arithmetic.
        adapter.currentMilis -= (Integer.parseInt(((Promotion) adapter.getGroup(0)).seconds_left) - 2) * 1000L;
        adapter.notifyDataSetChanged();
        // Waiting past those seconds, the expired promotion is removed from both the adapter and
        // the drawn list.
        assertTrue(App.until(() -> adapter.getGroupCount() == 0 && again.getChildCount() == 0));
    }

    @Test
    public void theRowOfAPromotionThatRanOutShowsTheNextOnesCountdown() throws Exception {
        JSONObject data = App.seedData();
        JSONObject summer = data.getJSONArray("promotions").getJSONObject(0);
        // Parsing summer's text builds a separate object, so changing id, name and ends_in leaves
        // the summer entry intact. The copy runs 864000 s, far longer than summer.
        data.getJSONArray("promotions").put(new JSONObject(summer.toString()).put("id", 3).put("name", "Autumn Look Contest").put("ends_in", 864000));
        App.seed(data);
        final ExpandableListView list = promotions();
        final PromoExpandableAdapter adapter = (PromoExpandableAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Only the summer promotion runs out; the autumn one keeps running.
        adapter.currentMilis -= (summer.getInt("ends_in") - 2) * 1000L;
        adapter.notifyDataSetChanged();
        assertTrue(App.until(() -> adapter.getGroupCount() == 1 && list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Autumn Look Contest", text(row, R.id.promotion_name));
        // The row that showed summer now shows autumn, and its countdown must still be visible,
        // not hidden as for an expired one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.promotion_remain_time).getVisibility());
    }

    @Test
    public void locationScreenCentresOnMyLocationOnceKnown() throws Exception {
        App.tap(App.HOME + "create-free-post");
        Pictures.choose(0);
        Pictures.camera(activity, Pictures.png(5, 5));
        PostLocationFragment screen = locationScreen();
        GoogleMap map = mapOf(screen);
        // Before any fix exists the button only shows a toast, and the camera stays on the
        // fallback view.
        screen.getView().findViewById(R.id.myLocationButton).performClick();
        assertEquals("Your location is not available yet", ShadowToast.getTextOfLatestToast());
        assertEquals(new LatLng(44.668653, 17.135238999999956), map.getCameraPosition().target);

        deviceIsAt(43.8563, 18.4131);
        screen.getView().findViewById(R.id.myLocationButton).performClick();
        // Once a fix exists, the button centres on it at zoom 16, and Add location then sends
        // those coordinates.
        assertEquals(new LatLng(43.8563, 18.4131), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        JSONObject kept = post(R.id.buttonAddLocation);
        assertEquals(43.8563, kept.getDouble("post_latitude"), 1e-9);
        assertEquals(18.4131, kept.getDouble("post_longitude"), 1e-9);
    }

    private void deviceIsAt(double latitude, double longitude) {
        // Enables the GPS provider on the shadow LocationManager and feeds it a fix stamped with
        // the current time. It waits until MainActivity.me_location is set, so callers act on a
        // known location.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        assertTrue(App.until(() -> MainActivity.me_location != null));
    }

    @Test
    public void skippedLocationSendsOnlyThePagesOwnParameters() throws Exception {
        deviceIsAt(43.8563, 18.4131);
        App.tap(App.HOME + "new-post?type=gallery_camera&tag_id=7");
        // The page URL built for posting already carries the device latitude.
        assertTrue(MainActivity.createPostWithParametersUrl.contains("&latitude=43.8563"));
        Pictures.choose(1);
        Pictures.gallery(activity, Pictures.png(5, 5));
        locationScreen();
        JSONObject kept = post(R.id.buttonSkip);
        // Skip still sends no coordinates.
        assertFalse(kept.has("post_latitude"));
        // Compared as a string, so both the field set and its order must match. The page's tag_id
        // goes through untouched.
        assertEquals("[type, tag_id, title, comment, private]", lastFields().keySet().toString());
        assertEquals("7", lastFields().get("tag_id"));
    }

    @Test
    public void cancelledPicksLeaveNoPostAndNoFlags() throws Exception {
        // the camera comes back without a picture: no location screen, nothing sent
        App.tap(App.HOME + "create-private-post");
        Pictures.choose(0);
        // The camera intent started by choice 0 is answered with RESULT_CANCELED and no data.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        App.settle();
        // No fragment in mainContent means the location screen never opened.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent));
        assertTrue(App.server.requests("create-post").isEmpty());

        // the profile picture change is given up at the dialog
        App.tap(App.HOME + "change-profile-image");
        // Backing out dismisses the image source dialog without a pick.
        MainActivity.imageSource.onBackPressed();
        assertFalse(MainActivity.imageSource.isShowing());

        // a free post afterwards is a public post, not a profile picture
        App.tap(App.HOME + "create-free-post");
        Pictures.choose(1);
        Pictures.gallery(activity, Pictures.png(5, 5));
        locationScreen();
        assertEquals(0, post(R.id.buttonSkip).getInt("private"));
        // The first and only upload must be of kind "post", so the abandoned profile picture
        // change left no flag behind.
        assertEquals("post", App.server.uploads().get(0).kind);
    }
}
