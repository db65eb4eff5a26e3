/*
 * Opens promotion pages, which MainActivity shows as a native SinglePromotionDetails fragment in
 * mainContent instead of loading them in the web view. The tests check the page's texts, prize
 * colors, timer and post list. They also cover paging by the ten-per-page rule, pull-to-refresh
 * resetting that paging, leaving the page while its posts are still loading, a promotion id the
 * server does not know and an ended promotion. Server data and requests come from App.server, and
 * rows are read through the Rows helpers.
 */
package activities;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bralania.R;

import java.lang.reflect.Field;

import fragments.SinglePromotionDetails;
import gcm.GCMRegistrator;
import jaldafen.PostLocationFragment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PromotionPageTest {
    /**
     * A tapped url with this prefix and an id is intercepted natively; open and the timer test
     * both depend on that.
     */
    private static final String PROMOTION = "http://www.store.example/wrapper/timeline?promotion_id=";

    /** The user opens the promotion's page; returns the view of the SinglePromotionDetails shown. */
    private static View open(int id) {
        App.tap(PROMOTION + id);
        Fragment details = MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        assertTrue(details instanceof SinglePromotionDetails);
        return details.getView();
    }

    /**
     * Prize ranks are shown through the text color of the prize_image view, so that color is what
     * the loop compares.
     */
    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void promotionPageShowsItsDetailsPrizesAndPosts() {
        App.launch(null);
        View page = open(1);
        assertEquals(View.VISIBLE, MainActivity.mainContent.getVisibility());
        // While the promotion page shows, both the native timeline and the web view are hidden.
        assertEquals(View.GONE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.GONE, MainActivity.wv.getVisibility());
        assertEquals("Summer Look Contest", Rows.text(page, R.id.post_title));
        // The countdown starts at five days and may tick before the check, so either the untouched
        // start or a value a few seconds below it is accepted.
        assertTrue(Rows.text(page, R.id.post_time_remained).matches("5d 0h 0m 0s|4d 23h \\d+m \\d+s"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.post_time_remained).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.create_game_post_container).getVisibility());
        LinearLayout prizes = page.findViewById(R.id.father);
        String[] titles = {"Gift card 300 KM", "Gift card 150 KM", "Denim jacket", "10% discount code"};
        int[] colors = {R.color.gold_trophy, R.color.silver_trophy, R.color.bronze_trophy, R.color.gray};
        // The prizes follow rank order: the first three get gold, silver and bronze, and the
        // fourth falls back to gray.
        assertEquals(4, prizes.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], Rows.text(prizes.getChildAt(i), R.id.prize_text));
            assertEquals(page.getResources().getColor(colors[i]), color(prizes.getChildAt(i), R.id.prize_image));
        }
        assertEquals("One photo per person. Likes are counted until the contest ends.", Rows.text(page, R.id.promotion_rules));
        assertEquals(Color.parseColor("#c62828"), color(page, R.id.promotion_rules));
        ListView list = page.findViewById(R.id.timeline_itemlistPromotion);
        assertEquals(6, list.getCount()); // the header and the contest's five posts
        assertEquals("Summer Look Contest", Rows.text(Rows.row(list, 1), R.id.post_title));

        assertEquals("Adria Denim", Rows.text(page, R.id.brand_name));
        page.findViewById(R.id.brand_name).performClick();
        // Tapping the brand leaves the native page and loads the brand's tag timeline in the web
        // view, with the device and GCM registration id appended.
        assertEquals("http://www.store.example/wrapper/timeline?by_tag_id=8&device=Android&android_device_token="
                + GCMRegistrator.getRegid(), App.lastLoaded());
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
    }

    @Test
    public void promotionPagePagesByItsRuleRefreshesOnPullAndChoosesAnImage() throws Exception {
        JSONObject data = App.seedData();
        for (int i = 0; i < 8; i++) { // 13 posts in contest 1
            data.getJSONArray("posts").put(new JSONObject().put("id", 100 + i).put("title", "Entry").put("author", "1002").put("promotion", 1));
        }
        App.launch(null);
        App.seed(data);
        DrawerAndBottomBarTest.sneakerLooks(); // the drawer's timeline comes first
        View page = open(1);
        ListView list = page.findViewById(R.id.timeline_itemlistPromotion);
        // The first page holds 10 posts plus the header, giving 11 rows; 11 equals 1 * 10 + 1, so
        // reaching the end asks for page 1.
        assertEquals(11, list.getCount());
        Rows.scrollToEnd(list);
        assertEquals(1, App.server.requests("api/timeline?promotion_id=1&page=1").size());
        // Page 1 adds the remaining 3 of the 13 posts, giving 14 rows.
        assertEquals(14, list.getCount());
        Rows.scrollToEnd(list); // 14 is not 2 * 10 + 1: nothing more
        assertEquals(1, App.server.requests("page=").size());

        // The count is taken before the pull so that the refresh can be checked as exactly one
        // more request.
        int loads = App.server.requests("api/timeline?promotion_id=1").size();
        // Bringing row 0 on screen scrolls the list to its top, so the downward swipe is taken as
        // a pull-to-refresh and does not scroll the list.
        Rows.row(list, 0);
        SwipeRefreshLayout refresh = page.findViewById(R.id.timeline_swipe_refresh);
        Rows.swipe(refresh, 40, 300);
        assertTrue(refresh.isRefreshing());
        // the spinner's animation ends in a draw, which Robolectric does not do: end it as it would
        Field spinnerDone = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerDone.setAccessible(true);
        ((Animation.AnimationListener) spinnerDone.get(refresh)).onAnimationEnd(null);
        App.settle();
        assertEquals(loads + 1, App.server.requests("api/timeline?promotion_id=1").size());
        assertFalse(refresh.isRefreshing());
        // The refresh reloads only the first page, and scrolling to the end asks for page 1 again,
        // so paging restarts from the beginning.
        assertEquals(11, list.getCount());
        Rows.scrollToEnd(list);
        assertEquals(2, App.server.requests("api/timeline?promotion_id=1&page=1").size());

        page.findViewById(R.id.choose_icon).performClick();
        // The create-post icon remembers which promotion the new post belongs to before it shows
        // the image source choice.
        assertEquals(1, MainActivity.promotion_id);
        assertTrue(MainActivity.imageSource.isShowing());
    }

    @Test
    public void leavingThePromotionBeforeItsPostsComeOpensTheNextScreenAndStopsTheTimer() {
        App.launch(null);
        Pictures.mediaProvider();
        View page = open(1);
        TextView timer = page.findViewById(R.id.post_time_remained);
        page.findViewById(R.id.choose_icon).performClick();
        Pictures.choose(0);
        // the page opens once more, and the camera's picture comes before the promotion's posts do
        final FragmentManager fragments = MainActivity.mainActivity.getSupportFragmentManager();
        final Fragment first = fragments.findFragmentById(R.id.mainContent);
        // Calling the web client's page callbacks with the promotion url makes MainActivity open
        // the promotion page a second time, replacing the first fragment.
        MainActivity.webClient.onPageStarted(MainActivity.wv, PROMOTION + 1, null);
        MainActivity.webClient.onPageFinished(MainActivity.wv, PROMOTION + 1);
        // Waiting for the replacement ensures the camera picture arrives while the second page's
        // posts are still pending.
        assertTrue(App.until(() -> fragments.findFragmentById(R.id.mainContent) != first));
        Pictures.camera(MainActivity.mainActivity, Pictures.png(4, 3));
        App.settle();
        // The picture leads to PostLocationFragment even though the promotion page was still
        // loading.
        assertTrue(fragments.findFragmentById(R.id.mainContent) instanceof PostLocationFragment);
        String shown = timer.getText().toString();
        // After three idle seconds the first page's timer text is unchanged, which shows its
        // countdown stopped when the page was left.
        Viewers.idle(3000);
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void promotionTheServerNoLongerHasLeavesTheScreenAsItWas() {
        App.launch(null);
        App.tap("http://www.store.example/wrapper/timeline?promotion_id=99");
        assertEquals(1, App.server.requests("api/timeline?promotion_id=99").size());
        // An id the server does not know opens no fragment, and the loader is hidden again.
        assertNull(MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent));
        assertEquals(View.GONE, MainActivity.loader.getVisibility());
    }

    @Test
    public void endedPromotionHidesTheTimerAndTheCreatePostRow() {
        App.launch(null);
        View page = open(2);
        assertEquals("Spring Bags Challenge", Rows.text(page, R.id.post_title));
        // INVISIBLE hides the timer but keeps its space in the layout, while the create-post row
        // is removed with GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.post_time_remained).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.post_remain_time).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.create_game_post_container).getVisibility());
        // By the same count as the first test, 5 rows are the header and four posts.
        assertEquals(5, ((ListView) page.findViewById(R.id.timeline_itemlistPromotion)).getCount());
    }
}
