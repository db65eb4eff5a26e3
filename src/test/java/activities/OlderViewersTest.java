/*
 * Robolectric tests for the two older image viewers: the swiping ImageActivitySwipe and the
 * single-post ImageActivity, both opened from the timeline. Each test starts from the timeline
 * that openTimeline loads and opens a viewer at a list position. It then drives the viewer's
 * buttons and dialogs and checks three things: what the views show, the toasts raised, and what
 * App.server recorded or now holds for the post. The gallery helper reads a downloaded picture
 * back through the media store, so the saved file can be compared byte for byte.
 */
package activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bralania.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import gcm.GCMRegistrator;
import views.FontButtonTransition;

import static activities.Viewers.choose;
import static activities.Viewers.menu;
import static activities.Rows.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderViewersTest {
    /**
     * The reserve page up to the device token; tests append GCMRegistrator.getRegid() to get the
     * full expected URL, so the expectation follows whatever id the registrator holds.
     */
    private static final String RESERVE = App.HOME + "interests/8/3?device=Android&android_device_token=";

    /**
     * Runs before every test, so each viewer opens over a newly launched activity with the
     * timeline already tapped.
     */
    @Before
    public void openTimeline() {
        App.launch(null);
        App.tap(App.HOME + "timeline");
    }

    @Test
    public void swipeViewerLikesAndRunsTheMoreMenu() throws Exception {
        // get() yields the viewer activity, whose ViewPager the test then reads pages from.
        ImageActivitySwipe viewer = Viewers.open(ImageActivitySwipe.class, 2).get();
        View page = Viewers.page(viewer.mViewPager, 2);
        // Author and like count are joined so one assertion reports both; the post starts at 9
        // likes.
        assertEquals("by Selma B. 9", text(page, R.id.ii_post_author) + " " + text(page, R.id.like_count));
        page.findViewById(R.id.ii_post_like_button_unpressed).performClick();
        assertTrue(((FontButtonTransition) page.findViewById(R.id.image_like_button2)).isLiked());
        // The button state is checked at once, but the count is waited for with App.until until it
        // reads 10.
        assertTrue(App.until(() -> "10".equals(text(page, R.id.like_count))));
        assertEquals(10, App.server.post(3).getInt("like_count"));
        // The like request must have been recorded as sent over a secure connection.
        assertTrue(App.server.requests("timeline/3/like").get(0).secure);

        View more = page.findViewById(R.id.ii_post_more_button);
        more.performClick();
        // Before any choice the menu offers follow entries naming the author and the brand, then
        // download, save and report.
        assertEquals(Arrays.asList("Follow Selma B.", "Follow Adria Denim", "Download photo", "Save post", "Report post"), menu());
        // choose picks the labelled entry and yields the toast it raises.
        assertEquals("You started following Selma B.!", choose(more, "Follow Selma B."));
        assertEquals("You started following Adria Denim!", choose(more, "Follow Adria Denim"));
        assertEquals("Post has been saved!", choose(more, "Save post"));
        assertEquals("Post has been reported!", choose(more, "Report post"));
        more.performClick();
        // Reopened after the four choices: both follows turn into unfollows, save turns into
        // unsave, and report is no longer offered.
        assertEquals(Arrays.asList("Unfollow Selma B.", "Unfollow Adria Denim", "Download photo", "Unsave post"), menu());
        JSONObject kept = App.server.post(3);
        // The server's copy of post 3 must record all four actions, so the joined values read 1 1
        // 1 1.
        assertEquals("1 1 1 1", kept.getInt("follow_author") + " " + kept.getInt("follow_brand") + " "
                + kept.getInt("saved") + " " + kept.getInt("reported_by_user"));
    }

    @Test
    public void swipeViewerDownloadsSharesTogglesPanelsAndReserves() throws Exception {
        // One share target is registered before the viewer opens; the chooser below must list
        // exactly that one.
        Viewers.installShareApp();
        ImageActivitySwipe viewer = Viewers.open(ImageActivitySwipe.class, 2).get();
        View page = Viewers.page(viewer.mViewPager, 2);
        page.findViewById(R.id.ii_post_more_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menu().indexOf("Download photo"));
        System.gc(); // the collector runs while the picture downloads
        // The download ends later, so the toast is waited for.
        assertTrue(App.until(() -> "File saved.".equals(ShadowToast.getTextOfLatestToast())));
        File folder = new File(Environment.getExternalStorageDirectory(), "FashionFeed");
        // Exactly one file must land in FashionFeed, and its bytes must equal the gallery copy of
        // the same name; while the gallery has no such row it returns null, which never equals the
        // bytes, so the wait keeps polling.
        assertTrue(App.until(() -> folder.list() != null && folder.list().length == 1
                && Arrays.equals(Files.readAllBytes(folder.listFiles()[0].toPath()), gallery(folder.list()[0]))));

        page.findViewById(R.id.ii_post_share_button).performClick();
        assertEquals("Share using", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, menu().size());

        View top = page.findViewById(R.id.ii_top_panel);
        assertEquals(View.GONE, page.findViewById(R.id.top_second_menu).getVisibility());
        // One tap on the image slides the top panel up by its own height and shows the second top
        // menu; the half-pixel tolerance absorbs float rounding.
        Viewers.tap(page.findViewById(R.id.ii_image), 1);
        assertEquals(-top.getHeight(), top.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, page.findViewById(R.id.top_second_menu).getVisibility());
        // A second tap brings the panel back to zero offset.
        Viewers.tap(page.findViewById(R.id.ii_image), 1);
        assertEquals(0f, top.getTranslationY(), 0.5f);

        // Reserve finishes the viewer and loads the reserve page in the main web view.
        page.findViewById(R.id.ii_post_reserve).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(RESERVE + GCMRegistrator.getRegid(), App.lastLoaded());
    }

    @Test
    public void swipeViewerDeletesTheUsersOwnPostAndPagesOn() throws Exception {
        // Position 3 is the user's own post, whose menu lacks follow entries and ends with Delete
        // post.
        ImageActivitySwipe viewer = Viewers.open(ImageActivitySwipe.class, 3).get();
        Viewers.page(viewer.mViewPager, 3).findViewById(R.id.ii_post_more_button).performClick();
        assertEquals(Arrays.asList("Download photo", "Save post", "Report post", "Delete post"), menu());
        // Item 3 is Delete post; the positive button then confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(App.until(() -> "Post deleted.".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(App.server.post(4));
        // Post 4 is gone from the server and the shared post list drops to 9 entries.
        assertEquals(9, MainActivity.postsList.size());

        // After paging to position 5, the adapter count follows the shortened list, and the page
        // there shows the post that moved into that slot.
        viewer.mViewPager.setCurrentItem(5);
        App.settle();
        assertEquals(9, viewer.mViewPager.getAdapter().getCount());
        assertEquals("by Haris M.", text(Viewers.page(viewer.mViewPager, 5), R.id.ii_post_author));
    }

    @Test
    public void swipeViewerLoadsANextPageThatFailedOnTheNextSwipe() throws Exception {
        // Delegates to a helper shared by the viewer tests, passing the pager of a swipe viewer
        // opened at position 7.
        Viewers.nextPageAfterAFailedOne(Viewers.open(ImageActivitySwipe.class, 7).get().mViewPager);
    }

    @Test
    public void singleImageViewerLikesRunsItsMenuSharesReservesAndTogglesPanels() throws Exception {
        ImageActivity viewer = Viewers.open(ImageActivity.class, 2).get();
        View screen = viewer.getWindow().getDecorView();
        // The single viewer opens with its top panel fully transparent; the tap fades it in, and
        // idling 500 ms lets the fade finish before alpha is read.
        assertEquals(0f, viewer.findViewById(R.id.top_panel).getAlpha(), 0.01f);
        viewer.findViewById(R.id.image).performClick();
        Viewers.idle(500);
        assertEquals(1f, viewer.findViewById(R.id.top_panel).getAlpha(), 0.01f);

        viewer.findViewById(R.id.post_like_button).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.post_like_button_pressed).getVisibility());
        // This viewer shows the count as a decimal and updates it at once, while the server's
        // count is waited for.
        assertEquals("10.0", text(screen, R.id.like_count));
        assertTrue(App.until(() -> App.server.post(3).getInt("like_count") == 10));

        View more = viewer.findViewById(R.id.post_more_button);
        more.performClick();
        // This viewer's menu uses fixed labels for following rather than names.
        assertEquals(Arrays.asList("Save post", "Follow brand", "Follow author", "Report post"), menu());
        assertEquals("Post has been saved!", choose(more, "Save post"));
        assertEquals("You started following Selma B.!", choose(more, "Follow author"));
        // the labels stay as they were at the start: saving again is refused by the server
        assertEquals("There was an error while save/unsave action!", choose(more, "Save post"));

        viewer.findViewById(R.id.post_share_button).performClick();
        // The share starts a chooser from the main activity; the send intent itself is carried in
        // EXTRA_INTENT.
        Intent share = shadowOf(MainActivity.mainActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look what I found: " + App.HOME + "post/3", share.getStringExtra(Intent.EXTRA_TEXT));

        viewer.findViewById(R.id.post_reserve).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(RESERVE + GCMRegistrator.getRegid(), App.lastLoaded());
    }

    /** The bytes of the gallery's picture of this name in its pictures folder, null when there is none. */
    private static byte[] gallery(String name) throws Exception {
        ContentResolver resolver = MainActivity.mainActivity.getContentResolver();
        try (Cursor c = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID},
                Media.DISPLAY_NAME + "=? AND " + Media.RELATIVE_PATH + "='Pictures/'", new String[]{name}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The row's _ID is appended to the collection Uri to open the image's content.
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }
}
