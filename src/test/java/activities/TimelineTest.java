/*
 * Robolectric tests of the timeline screen in MainActivity. Tapping the timeline url hides the web
 * view and shows a list fed in pages of ten from the server's api/timeline, and the Rows helpers
 * read rows and scroll to the end to ask for the next page. The tests check the first page's rows,
 * the message row for an empty timeline, paging that stops at a short page, and how the posts
 * button resets lastPage and reloads.
 */
package activities;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bralania.R;

import java.util.HashSet;
import java.util.Set;

import timeline.model.Post;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * The tapped urls are built on this base; a query such as by_tag_id reappears in the api
     * request.
     */
    static final String TIMELINE = "http://www.store.example/wrapper/timeline";

    @Test
    public void timelineShowsTheFirstTenPostsAndLoadsTheNextPageAtTheEnd() {
        App.launch(null);
        App.tap(TIMELINE);
        assertEquals(View.GONE, MainActivity.wv.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.topPanel.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.buttonPanel.getVisibility());
        ListView list = MainActivity.timelineListView;
        // The first page holds ten posts.
        assertEquals(10, list.getCount());
        View row = Rows.row(list, 0); // post 1: a free post with tags
        assertEquals("#Summer #Minimal ", Rows.text(row, R.id.post_title_free));
        assertEquals("Lejla K.", Rows.text(row, R.id.post_author));
        assertEquals("14 Likes", Rows.text(row, R.id.post_likes_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_free_and_private_search).getVisibility());
        row = Rows.row(list, 1); // post 2: second by likes of the five in contest 1
        assertEquals("Summer Look Contest", Rows.text(row, R.id.post_title));
        // The ranking reads as position over the contest's entry count, so second of five shows as
        // 2/5.
        assertEquals("2/5", Rows.text(row, R.id.post_ranking));
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_ranking).getVisibility());
        row = Rows.row(list, 2); // post 3: tagged with a product
        assertEquals("New slim jeans", Rows.text(row, R.id.post_title_free));
        assertEquals("Adria slim jeans", Rows.text(row, R.id.post_brand_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_reserve_unchecked).getVisibility());

        Rows.scrollToEnd(list);
        // Pages are counted from 0, so the first scroll to the end asks for page=1, and lastPage
        // follows it.
        assertEquals(1, App.server.requests("api/timeline?page=1").size());
        assertEquals(1, MainActivity.lastPage);
        assertEquals(20, list.getCount());
        // Index 10, the first row of the new page, holds post 11, so pages are appended in order.
        assertEquals(11, MainActivity.postsList.get(10).getPostId());
    }

    @Test
    public void timelineWithoutPostsShowsTheServersMessageWhoseLabelOpensItsLink() {
        App.launch(null);
        App.tap(TIMELINE + "?by_tag_id=7");
        assertEquals(1, App.server.requests("api/timeline?by_tag_id=7").size());
        final View row = Rows.row(MainActivity.timelineListView, 0);
        // With no posts, a single row carries the server's message and a label.
        assertEquals("No posts tagged #Vintage yet.", Rows.text(row, R.id.message));
        assertEquals("Post a photo", Rows.text(row, R.id.label));
        // The row may become visible only later, so the test waits for it before clicking.
        assertTrue(App.until(() -> row.getVisibility() == View.VISIBLE));
        row.findViewById(R.id.label).performClick();
        // The label opens a new-post page that carries the tag id from the tapped url as tag_id.
        assertEquals("http://www.store.example/wrapper/new-post?type=gallery_camera&tag_id=7", App.lastLoaded());
    }

    @Test
    public void pagingStopsAtThePartPageAndStartsOverWhenTheTimelineReloads() {
        App.launch(null);
        App.tap(TIMELINE);
        ListView list = MainActivity.timelineListView;
        Rows.scrollToEnd(list);
        Rows.scrollToEnd(list); // page 2 holds the last 7 posts, post 26 without a reserve button colour
        // 27 is 10 + 10 + 7; the third scroll sends nothing because page 2 was short.
        Rows.scrollToEnd(list); // 27 posts: no page is full, nothing more to load
        // Exactly one page=2 request shows the short page was not fetched again.
        assertEquals(1, App.server.requests("api/timeline?page=2").size());
        Set<Long> ids = new HashSet<>();
        for (Post post : MainActivity.postsList) {
            ids.add(post.getPostId());
        }
        // The number of distinct ids equals the row count, so no post was added twice.
        assertEquals(27, ids.size());
        assertEquals(27, list.getCount());

        MainActivity.buttonPosts.performClick();
        // The button only loads a url; showing that url is what starts the reload.
        App.show(App.lastLoaded());
        assertEquals(10, list.getCount());
        // The reload resets paging to page 0, so the next scroll asks for page=1 again, the second
        // such request in this test.
        assertEquals(0, MainActivity.lastPage);
        Rows.scrollToEnd(list);
        assertEquals(2, App.server.requests("api/timeline?page=1").size());
        assertEquals(20, list.getCount());
    }
}
