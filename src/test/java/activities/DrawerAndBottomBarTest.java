/*
 * Robolectric tests cover the app's navigation chrome. They check the drawer filled from the
 * server's menu on page load, group rows that expand and collapse, items that open either the
 * native timeline or the web view, and the bottom NotificationButtons with their selection, glyphs
 * and badges. openDrawer, drawerSettles and tapRow act as the user, and results are read from
 * MainActivity's static fields and App.server.
 */
package activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bralania.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import timeline.adapter.SettingsAdapter;
import timeline.model.SettingsItem;
import views.NotificationButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndBottomBarTest {
    private static final String HOME = App.HOME;

    private static ExpandableListView list() {
        return MainActivity.drawerMenu.listView;
    }

    /**
     * Waits for a fully open drawer, so later row taps act on it.
     */
    private static void openDrawer() {
        MainActivity.mainActivity.findViewById(R.id.buttonMenu).performClick();
        assertTrue(drawerSettles(true));
    }

    /** The drawer slides as frames are drawn; Robolectric draws none, so each wait step runs its frame. */
    private static boolean drawerSettles(final boolean open) {
        return App.until(() -> {
            MainActivity.drawer.computeScroll();
            // Requiring both flags ends the wait only when the slide has finished, not while it is
            // under way.
            return MainActivity.drawer.isDrawerOpen(GravityCompat.START) == open
                    && MainActivity.drawer.isDrawerVisible(GravityCompat.START) == open;
        });
    }

    /** The user taps the title of the drawer row: a group, or a group's child when child >= 0. */
    private static void tapRow(int group, int child) {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        // The row is built fresh from the adapter with no convertView, so the click goes through
        // the listener the adapter sets on the title. A group is built in its current expanded
        // state.
        View row = child < 0 ? adapter.getGroupView(group, list().isGroupExpanded(group), null, list())
                : adapter.getChildView(group, child, false, null, list());
        row.findViewById(R.id.title).performClick();
    }

    @Test
    public void pageLoadFillsDrawerWithServersMenu() {
        App.launch(null);
        App.tap(HOME + "shop");
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list());
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + ":" + adapter.getChildrenCount(i)
                    + (row.findViewById(R.id.arrow).getVisibility() == View.VISIBLE ? "v" : ""));
        }
        // Each entry is title, child count and "v" when the arrow shows. Only Categories has
        // children, three, and an arrow.
        assertEquals("[Shop:0, Categories:3v, Sneaker looks:0, Stores:0, Cards:0, Log out:0]", rows.toString());
    }

    @Test
    public void settingsRowsTakeTheLookOfTheirLevelAlsoWhenRecycled() throws Exception {
        MainActivity activity = App.launch(null);
        ArrayList<SettingsItem> items = new ArrayList<>();
        // A level 1 row is grey (0xff848484) and a level 0 row uses text_dark. A row is recycled
        // across levels in both directions, so each getView must reset the colour.
        items.add(new SettingsItem(new JSONObject("{\"title\":\"Shop\",\"url\":\"" + App.HOME + "shop\",\"level\":0}")));
        items.add(new SettingsItem(new JSONObject("{\"title\":\"Denim\",\"url\":\"" + App.HOME + "shop?category=denim\",\"level\":1}")));
        SettingsAdapter adapter = new SettingsAdapter(activity, R.layout.settings_row_item, items);
        View row = adapter.getView(1, null, MainActivity.timelineListView);
        TextView title = (TextView) row.findViewById(R.id.settingsItemTitle);
        assertEquals(0xff848484, title.getCurrentTextColor());
        adapter.getView(0, row, MainActivity.timelineListView);
        assertEquals(activity.getColor(R.color.text_dark), title.getCurrentTextColor());
        row = adapter.getView(0, null, MainActivity.timelineListView);
        adapter.getView(1, row, MainActivity.timelineListView);
        assertEquals(0xff848484, ((TextView) row.findViewById(R.id.settingsItemTitle)).getCurrentTextColor());
    }

    @Test
    public void groupWithSiblingsOpensAndClosesAndKeepsDrawerOpen() {
        App.launch(null);
        App.tap(HOME + "shop");
        openDrawer();
        // Kept to prove that expanding and collapsing a group loads no page.
        String before = App.lastLoaded();
        tapRow(1, -1);
        App.settle();
        assertTrue(list().isGroupExpanded(1));
        assertTrue(MainActivity.drawer.isDrawerOpen(GravityCompat.START));
        tapRow(1, -1);
        App.settle();
        assertFalse(list().isGroupExpanded(1));
        assertTrue(MainActivity.drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(before, App.lastLoaded());
    }

    /** The user chooses the drawer's "Sneaker looks", a timeline with a query (by_tag_id=1). */
    static void sneakerLooks() {
        App.tap(HOME + "shop");
        openDrawer();
        tapRow(2, -1);
        assertTrue(drawerSettles(false));
        // Waits for the timeline pane, then settles so the list is filled before it is checked.
        assertTrue(App.until(() -> MainActivity.timeline_2.getVisibility() == View.VISIBLE));
        App.settle();
    }

    @Test
    public void timelineItemShowsNativeTimelineForItsUrlAndClosesDrawer() {
        App.launch(null);
        sneakerLooks();
        assertEquals(View.GONE, MainActivity.wv.getVisibility());
        // Exactly one API request for the tag's timeline.
        assertEquals(1, App.server.requests("api/timeline?by_tag_id=1").size());
        assertFalse(MainActivity.postsList.isEmpty());
        assertEquals(MainActivity.postsList.size(), MainActivity.timelineAdapter.getCount());

        // a group's timeline child does the same, also over a promotion's page
        App.tap(HOME + "timeline?promotion_id=1");
        assertEquals(View.VISIBLE, MainActivity.mainContent.getVisibility());
        openDrawer();
        // Group 1 is expanded before its third child is tapped, as a user would.
        tapRow(1, -1);
        tapRow(1, 2);
        assertTrue(drawerSettles(false));
        assertTrue(App.until(() -> App.server.requests("api/timeline?by_tag_id=7").size() == 1));
        App.settle();
        assertEquals(View.VISIBLE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
        assertEquals(HOME + "api/timeline?by_tag_id=7", MainActivity.timelineUrl);
    }

    @Test
    public void otherItemsOpenInWebViewAndCloseDrawer() {
        App.launch(null);
        App.tap(HOME + "cards");
        // The cards pane must be hidden again once the Shop item loads its page.
        assertEquals(View.VISIBLE, MainActivity.cardsFragmentView.getVisibility());
        openDrawer();
        tapRow(0, -1);
        assertTrue(drawerSettles(false));
        assertTrue(App.until(() -> (HOME + "shop").equals(App.lastLoaded())));
        App.show(App.lastLoaded());
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
        assertEquals(View.GONE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.GONE, MainActivity.cardsFragmentView.getVisibility());

        App.tap(HOME + "timeline?promotion_id=2");
        openDrawer();
        tapRow(1, -1);
        // Child 0 of Categories is a web page, not a timeline, so it goes to the web view.
        tapRow(1, 0);
        assertTrue(drawerSettles(false));
        assertTrue(App.until(() -> (HOME + "shop?category=denim").equals(App.lastLoaded())));
        App.show(App.lastLoaded());
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
    }

    @Test
    public void bottomButtonsOpenTheirPagesAndSelectionFollowsPage() {
        App.launch(null);
        // The two arrays are parallel: buttons[i] must load pages[i].
        NotificationButton[] buttons = {MainActivity.buttonProduct, MainActivity.buttonSearch,
                MainActivity.buttonPosts, MainActivity.message, MainActivity.buttonProfile};
        String[] pages = {"favorite-product", "total-search", "timeline", "inbox", "profile"};
        for (int i = 0; i < buttons.length; i++) {
            // from the cards or a promotion's page, whose native panes cover the web view
            App.tap(HOME + (i % 2 == 0 ? "cards" : "timeline?promotion_id=1"));
            buttons[i].performClick();
            assertEquals(HOME + pages[i], App.lastLoaded());
            App.show(App.lastLoaded());
            for (int j = 0; j < buttons.length; j++) {
                // Exactly one button is selected, the one just tapped. The message names the page
                // and the index of the failing button.
                assertEquals(pages[i] + " " + j, i == j, buttons[j].isSelected());
            }
            // Only the timeline page (i == 2) shows the native timeline; the others show the web
            // view.
            assertEquals(pages[i], i == 2 ? View.GONE : View.VISIBLE, MainActivity.wv.getVisibility());
            assertEquals(pages[i], i == 2 ? View.VISIBLE : View.GONE, MainActivity.timeline_2.getVisibility());
            assertEquals(pages[i], View.GONE, MainActivity.cardsFragmentView.getVisibility());
            assertEquals(pages[i], View.GONE, MainActivity.mainContent.getVisibility());
        }
        // The visit to the timeline page filled postsList.
        assertFalse(MainActivity.postsList.isEmpty());
    }

    @Test
    public void aSelectedButtonShowsItsActiveGlyphInItsActiveColour() {
        MainActivity activity = App.launch(null);
        // A button built from an attribute set with distinct active and default glyphs and
        // colours, so each state can be told apart.
        NotificationButton button = new NotificationButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.buttonLayout, "@layout/notification_button")
                .addAttribute(R.attr.activeIcon, "@string/icon_posts").addAttribute(R.attr.activeColor, "#FFD54F")
                .addAttribute(R.attr.defaultIcon, "@string/icon_product").addAttribute(R.attr.defaultColor, "#FFFFFF").build());
        TextView icon = (TextView) button.findViewWithTag("154");
        // Unselected, the default glyph shows. Selecting swaps in the active glyph and colour, and
        // deselecting restores the default glyph in white.
        assertEquals("Fav", icon.getText().toString());
        button.setSelected(true);
        assertEquals("Posts " + Color.parseColor("#FFD54F"), icon.getText() + " " + icon.getCurrentTextColor());
        button.setSelected(false);
        assertEquals("Fav " + Color.WHITE, icon.getText() + " " + icon.getCurrentTextColor());
    }

    private static TextView badge(NotificationButton button) {
        return (TextView) button.findViewWithTag("notif_number");
    }

    /**
     * Reads the badge's solid background colour; a background other than GradientDrawable throws
     * ClassCastException.
     */
    private static int colour(TextView badge) {
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void badgesShowServersCountsInItsColoursAndZeroClearsThem() throws Exception {
        App.launch(null);
        App.tap(HOME + "shop");
        assertEquals("1001", MainActivity.userId);
        final TextView product = badge(MainActivity.buttonProduct);
        // Badges fill after the page load, so the test waits for them.
        assertTrue(App.until(() -> product.getVisibility() == View.VISIBLE));
        assertEquals("3", product.getText().toString());
        assertEquals(0xffe91e63, colour(product));
        assertEquals("12", badge(MainActivity.buttonPosts).getText().toString());
        assertEquals(0xff1e88e5, colour(badge(MainActivity.buttonPosts)));
        // A button without a count keeps its badge INVISIBLE, which still takes layout space,
        // unlike GONE.
        assertEquals(View.INVISIBLE, badge(MainActivity.buttonSearch).getVisibility());

        // the server's counts change: favourites read (0), a new search result (5)
        JSONObject json = App.seedData();
        JSONArray icons = json.getJSONObject("menu").getJSONArray("icons");
        icons.getJSONObject(0).put("notification_num", "0");
        icons.getJSONObject(1).put("notification_num", "5");
        App.seed(json);
        // The next page load brings the new counts. A zero hides the badge, and the search count
        // shows in its own colour.
        App.tap(HOME + "inbox");
        assertTrue(App.until(() -> product.getVisibility() == View.INVISIBLE));
        final TextView search = badge(MainActivity.buttonSearch);
        assertTrue(App.until(() -> search.getVisibility() == View.VISIBLE));
        assertEquals("5", search.getText().toString());
        assertEquals(0xff9e9e9e, colour(search));
        // Reset so the changed counts do not stay on the shared server.
        App.server.reset();
    }
}
