/*
 * Robolectric tests cover the full-screen image viewer over the timeline's posts. They check
 * paging, likes, loading the next page, links that close the viewer, end, zoom and drag events
 * tied to per-post sessions, and a hint popup limited to the first three openings. Each test
 * starts on the timeline page loaded in @Before, so postsList holds its first page. Viewers.open
 * starts the viewer at an index into that list, and Viewers.page fetches a pager page's view.
 */
package activities;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bralania.R;

import java.util.Arrays;
import java.util.List;

import gcm.GCMRegistrator;
import views.FontButtonTransition;

import static activities.Rows.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    private static final String HOME = App.HOME;

    @Before
    public void openTimeline() {
        App.launch(null);
        App.tap(HOME + "timeline");
    }

    private static NewImageActivitySwipe open(int index) {
        return Viewers.open(NewImageActivitySwipe.class, index).get();
    }

    @Test
    public void viewerOpensAtThePostPagesLikesAndLoadsMore() throws Exception {
        NewImageActivitySwipe viewer = open(2);
        assertEquals(2, viewer.mViewPager.getCurrentItem());
        // The first timeline page holds 10 posts. Moving to index 8 loads page=1 once, growing
        // both the list and the pager to 20.
        assertEquals(10, viewer.mViewPager.getAdapter().getCount());
        View page = Viewers.page(viewer.mViewPager, 2);
        assertEquals("Selma B. 9 Likes", text(page, R.id.image_author) + " " + text(page, R.id.image_likes_title));

        page.findViewById(R.id.image_like_button).performClick();
        // Both like buttons show liked at once; the count text changes only after the server
        // answers.
        assertTrue(((FontButtonTransition) page.findViewById(R.id.image_like_button)).isLiked());
        assertTrue(((FontButtonTransition) page.findViewById(R.id.image_like_button2)).isLiked());
        assertTrue(App.until(() -> "10 Likes".equals(text(page, R.id.image_likes_title))));
        assertEquals(10, App.server.post(3).getInt("like_count"));
        // The like request must be sent over a secure connection.
        assertTrue(App.server.requests("timeline/3/like").get(0).secure);

        viewer.mViewPager.setCurrentItem(3);
        App.settle();
        assertEquals("Amra H.", text(Viewers.page(viewer.mViewPager, 3), R.id.image_author));

        viewer.mViewPager.setCurrentItem(8);
        assertTrue(App.until(() -> MainActivity.postsList.size() == 20));
        assertEquals(1, App.server.requests("api/timeline?page=1").size());
        assertEquals(20, viewer.mViewPager.getAdapter().getCount());
        assertEquals("Raw denim fade", MainActivity.postsList.get(10).getTitle());
    }

    @Test
    public void aNextPageThatFailedLoadsOnTheNextSwipe() throws Exception {
        // Opening at index 7, near the end of the first page, lets the next page be requested from
        // the start.
        Viewers.nextPageAfterAFailedOne(open(7).mViewPager);
    }

    @Test
    public void viewerLinksCloseItAndOpenTheirPageInTheMainWebView() throws Exception {
        // A share app is installed so the chooser has an entry to pick.
        Viewers.installShareApp();
        NewImageActivitySwipe viewer = open(2);
        Viewers.page(viewer.mViewPager, 2).findViewById(R.id.image_share_button).performClick();
        assertEquals("Share using", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("WhatsApp", text(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getView(0, null, null), R.id.basic_list_text));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        // The shared text links to post 3, the post at index 2.
        assertEquals("Look what I found: " + HOME + "post/3", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(App.until(() -> App.server.requests("user-click-action").toString().contains("\"action\":\"share-whatsapp\"")));

        String token = "?device=Android&android_device_token=" + GCMRegistrator.getRegid();
        // Each row holds the pager index, the view to click and the URL the main web view must
        // load. Product links also carry the device token query.
        Object[][] links = {
                {2, R.id.image_author, HOME + "profile/1004"},
                {1, R.id.image_promotion_title, HOME + "timeline?promotion_id=1"},
                {2, R.id.ii_post_brand, HOME + "product/8" + token},
                {2, R.id.ii_post_reserve, HOME + "product/8" + token},
        };
        for (Object[] link : links) {
            viewer = open((Integer) link[0]);
            Viewers.page(viewer.mViewPager, (Integer) link[0]).findViewById((Integer) link[1]).performClick();
            // Every link must finish the viewer.
            assertTrue(viewer.isFinishing());
            assertEquals(link[2], App.lastLoaded());
        }

        viewer = open(0);
        Viewers.page(viewer.mViewPager, 0).findViewById(R.id.close).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void endZoomAndDragEventsCarryTheSessionOfTheirPost() throws Exception {
        ActivityController<NewImageActivitySwipe> controller = Viewers.open(NewImageActivitySwipe.class, 2);
        NewImageActivitySwipe viewer = controller.get();
        viewer.mViewPager.setCurrentItem(3);
        App.settle();
        Viewers.tap(Viewers.page(viewer.mViewPager, 3).findViewById(R.id.ii_image), 2);
        viewer.mViewPager.setCurrentItem(4);
        App.settle();
        // Tearing down the viewer produces the remaining end events, five in all.
        controller.pause().stop().destroy();
        assertTrue(App.until(() -> Viewers.events().size() == 5));

        List<String> events = Viewers.events();
        // Sessions are read after each event's prefix. The events of post 4 share one 64-hex
        // session, and post 5 has a different one.
        String session4 = events.get(4).substring("zoom 4 ".length());
        String session5 = events.get(3).substring("end 5 ".length());
        assertTrue(session4.matches("[0-9a-f]{64}") && session5.matches("[0-9a-f]{64}") && !session4.equals(session5));
        assertTrue(events.get(1).startsWith("end 3 "));
        // The whole sequence, order included, must match.
        assertEquals(Arrays.asList("drag_end 4 " + session4, events.get(1), "end 4 " + session4, "end 5 " + session5,
                "zoom 4 " + session4), events);
    }

    @Test
    public void hintPopupShowsOnTheFirstThreeOpeningsOnly() throws Exception {
        Viewers.newProcess();
        PopupWindow before = null;
        for (int opening = 1; opening <= 4; opening++) {
            open(2);
            Viewers.idle(800);
            PopupWindow popup = shadowOf(MainActivity.mainActivity.getApplication()).getLatestPopupWindow();
            if (opening <= 3) {
                // The first three openings each bring a new showing popup. At the fourth no popup
                // is made, so the latest popup is still the third.
                assertNotSame(before, popup);
                assertTrue(popup.isShowing());
                assertEquals("That was the last image by Selma B.", text(popup.getContentView(), R.id.note));
            } else {
                assertSame(before, popup);
            }
            before = popup;
        }
        // Confirming dismisses the popup once its delay has passed.
        before.getContentView().findViewById(R.id.confirm).performClick();
        Viewers.idle(1100);
        assertFalse(before.isShowing());
    }
}
