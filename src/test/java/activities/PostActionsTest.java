/*
 * Robolectric tests for the actions on a timeline row: like and unlike, message and question
 * answers, the lock popup, the share chooser, the more menu, deleting the user's own post, and the
 * links on buttons, titles and tags. Every test starts from the timeline list set up in
 * openTimeline and reaches rows through Rows.row. It clicks views, lets the app settle, then
 * checks the row, any popup or dialog, the last loaded page and what App.server recorded. The
 * private helpers read the latest popup, a view's drawable resource, answer the latest dialog,
 * read recorded click-action bodies and register apps that accept plain-text shares.
 */
package activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bralania.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fragments.PopupDialog;
import gcm.GCMRegistrator;
import timeline.ui.LockPopupWindow;
import views.FontButtonTransition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {
    private static final String HOME = App.HOME;
    /**
     * Taken from MainActivity after each setup tap, so every test sees the freshly loaded list.
     */
    private ListView list;

    @Before
    public void openTimeline() {
        App.launch(null);
        App.tap(TimelineTest.TIMELINE);
        list = MainActivity.timelineListView;
    }

    private static PopupWindow popup() {
        // Popups are tracked on the application's shadow; this is the most recent one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, comparable with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void answer(int button) {
        // Settles after the click, so the request and its effects are done before anything is
        // asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        App.settle();
    }

    private static String clickAction(int i) {
        // Body of the i-th recorded user-click-action request, counted in the order they were
        // sent.
        return App.server.requests("user-click-action").get(i).body;
    }

    /** Picks the item (null: none) in the row's more menu; returns the items offered. */
    private List<String> more(int position, String pick) {
        // Labels are read from the menu's adapter; a pick that is not offered fails with the list
        // in the message, while a null pick just returns the labels.
        Rows.row(list, position).findViewById(R.id.post_more_button).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            offered.add(items.getItem(i).toString());
        }
        if (pick != null) {
            assertTrue(pick + " in " + offered, offered.contains(pick));
            shadowOf(menu).clickOnItem(offered.indexOf(pick));
            App.settle();
        }
        return offered;
    }

    private static void shareApp(String pkg, String label) {
        // A plain-text ACTION_SEND target whose activity name is the package plus .Share, with a
        // fixed label.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = pkg;
        app.activityInfo.name = pkg + ".Share";
        app.nonLocalizedLabel = label;
        shadowOf(MainActivity.mainActivity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    @Test
    public void likeAndUnlikeShowTheAnswersCountAndState() throws Exception {
        View row = Rows.row(list, 0);
        FontButtonTransition like = row.findViewById(R.id.post_like_button);
        // Like sends one secure request, the title goes from 14 to 15 Likes and the button turns
        // liked; unlike reverses all three.
        like.performClick();
        App.settle();
        assertEquals(1, App.server.requests("api/timeline/1/like").size());
        assertTrue(App.server.requests("api/timeline/1/like").get(0).secure);
        assertEquals("15 Likes", Rows.text(row, R.id.post_likes_title));
        assertTrue(like.isLiked());
        like.performClick();
        App.settle();
        assertEquals(1, App.server.requests("api/timeline/1/unlike").size());
        assertEquals("14 Likes", Rows.text(row, R.id.post_likes_title));
        assertFalse(like.isLiked());
        assertEquals(14, App.server.post(1).getInt("like_count"));
    }

    @Test
    public void likeAnswersOfTypeMessageShowThePopupAndOfTypeQuestionAsk() {
        View like = Rows.row(list, 0).findViewById(R.id.post_like_button);
        like.performClick();
        like.performClick(); // again before the answer: the server has it liked already
        App.settle();
        // The server's message answer shows as a PopupDialog with the note text.
        assertTrue(popup() instanceof PopupDialog && popup().isShowing());
        assertEquals("You already like this post.", Rows.text(popup().getContentView(), R.id.note));

        like = Rows.row(list, 6).findViewById(R.id.post_like_button); // post 7 asks
        like.performClick();
        App.settle();
        // A question answer opens a dialog the user cannot cancel.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you already own these sneakers?", shadowOf(question).getMessage().toString());
        assertFalse(shadowOf(question).isCancelable());
        String page = App.lastLoaded();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, App.server.requests("api/timeline/7/answer?answer=no").size());
        assertEquals(page, App.lastLoaded()); // its no action is "no_action"
        // This click unlikes, so nothing is asked.
        like.performClick();
        App.settle();
        like.performClick(); // liked again: asked again
        App.settle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes loads a product page with position and device token added, and hides the second
        // timeline pane.
        assertEquals(1, App.server.requests("api/timeline/7/answer?answer=yes").size());
        assertTrue(App.lastLoaded().startsWith(HOME + "product/3?latitude="));
        assertTrue(App.lastLoaded().endsWith("&device=Android&android_device_token=" + GCMRegistrator.getRegid()));
        assertEquals(View.GONE, MainActivity.timeline_2.getVisibility());
    }

    @Test
    public void lockIconSwitchesTheUsersPostBetweenPrivateAndPublic() throws Exception {
        ImageView lock = Rows.row(list, 3).findViewById(R.id.post_locked_icon); // post 4, the user's
        // A public post shows the earth icon, a private one the lock.
        assertEquals(R.drawable.earth_gray, icon(lock));
        lock.performClick();
        PopupWindow popup = popup();
        assertTrue(popup instanceof LockPopupWindow && popup.isShowing());
        // Choosing private closes the popup, sets locked to 1 on the server and swaps the icon;
        // public reverses both.
        popup.getContentView().findViewById(R.id.private_container).performClick();
        App.settle();
        assertFalse(popup.isShowing());
        assertEquals(1, App.server.post(4).getJSONObject("post").getInt("locked"));
        assertEquals(R.drawable.lock_gray, icon(lock));
        lock.performClick();
        popup().getContentView().findViewById(R.id.public_container).performClick();
        App.settle();
        assertEquals(0, App.server.post(4).getJSONObject("post").getInt("locked"));
        assertEquals(R.drawable.earth_gray, icon(lock));
    }

    @Test
    public void shareChooserListsAppsInTheirOrderAndSendsToTheChosenOne() {
        // Registered as Notes, WhatsApp, Viber, Store; the chooser below must list Store, Viber,
        // WhatsApp, Notes.
        shareApp("com.example.notes", "Notes");
        shareApp("com.whatsapp", "WhatsApp");
        shareApp("com.viber.voip", "Viber");
        shareApp("com.bralania", "Store");
        View share = Rows.row(list, 0).findViewById(R.id.post_share_button);
        share.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = chooser.getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // Each label is read from the basic_list_text view of the row the adapter builds.
            labels.add(Rows.text(apps.getAdapter().getView(i, null, apps), R.id.basic_list_text));
        }
        assertEquals(Arrays.asList("Store", "Viber", "WhatsApp", "Notes"), labels);
        // Item 2 is WhatsApp: a share-whatsapp click action is logged and a send intent aimed at
        // its component carries the post link.
        shadowOf(chooser).clickOnItem(2);
        App.settle();
        assertTrue(clickAction(0).contains("\"action\":\"share-whatsapp\""));
        Intent sent = shadowOf(MainActivity.mainActivity).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Share"), sent.getComponent());
        assertEquals("Look what I found: " + HOME + "post/1", sent.getStringExtra(Intent.EXTRA_TEXT));

        share.performClick(); // the shop's own app boosts the post instead
        // Item 0 is Store: no activity starts, and the boost page for post 1 loads instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        App.settle();
        assertTrue(clickAction(1).contains("\"action\":\"share-store\""));
        assertNull(shadowOf(MainActivity.mainActivity).getNextStartedActivity());
        assertEquals("http://www.storefront.example/wrapper/app-boost?post_id=1", App.lastLoaded());
    }

    @Test
    public void moreMenuOffersWhatThePostAllowsAndDoesIt() throws Exception {
        // Choosing follow on post 1 sets follow_author on the server and raises the follow toast.
        assertEquals(Arrays.asList("Follow Lejla K.", "Send message", "View posts", "Report post"),
                more(0, "Follow Lejla K."));
        assertEquals(1, App.server.post(1).getInt("follow_author"));
        assertEquals("You started following Lejla K.!", ShadowToast.getTextOfLatestToast());
        more(5, "Follow Lejla K."); // post 6 still offers it: the server answers an error
        assertEquals("There was an error while trying to follow/unfollow!", ShadowToast.getTextOfLatestToast());
        more(1, "Unfollow Haris M.");
        assertEquals(0, App.server.post(2).getInt("follow_author"));
        more(2, "Follow Adria Denim");
        assertEquals(1, App.server.post(3).getInt("follow_brand"));
        more(5, "Unfollow Neretva Leather");
        assertEquals(0, App.server.post(6).getInt("follow_brand"));
        more(0, "Report post");
        assertEquals(1, App.server.post(1).getInt("reported_by_user"));
        // Post 1 was reported just before, so its menu no longer offers Report post; View posts
        // loads the author's timeline.
        assertFalse(more(0, "View posts").contains("Report post"));
        assertEquals(HOME + "timeline?author_id=1002", App.lastLoaded());
        more(0, "Send message");
        assertEquals(HOME + "inbox/new?to=1002", App.lastLoaded());
    }

    private static void tapTag(View row, int i) {
        TextView tags = row.findViewById(R.id.post_title_free);
        // Calls the i-th span that getSpans returns, as a tap on that tag would.
        Spanned text = (Spanned) tags.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[i].onClick(tags);
    }

    @Test
    public void tagLinkAfterTheDrawersTimelineShowsTheTagsOwnPosts() {
        // Runs DrawerAndBottomBarTest's sneakerLooks steps first; the tag link is then checked
        // against baseUrl with by_tag_id.
        DrawerAndBottomBarTest.sneakerLooks();
        tapTag(Rows.row(list, 2), 1); // post 27: #Sneakers #Denim
        assertEquals(MainActivity.baseUrl + "?by_tag_id=2", App.lastLoaded());
        // Showing the tag page reloads the list with three posts, the first being post 11.
        App.show(App.lastLoaded());
        assertEquals(3, list.getCount()); // posts 11, 22 and 27 carry #Denim
        assertEquals(11, MainActivity.postsList.get(0).getPostId());
    }

    @Test
    public void followChoicesTurnTheirLabelsAtOnce() throws Exception {
        // Each choice flips the label at once: unfollow, then follow on the same row, ending with
        // follow_author 1 and the menu offering unfollow again.
        more(1, "Unfollow Haris M.");
        more(1, "Follow Haris M.");
        assertEquals(1, App.server.post(2).getInt("follow_author"));
        assertTrue(more(1, null).contains("Unfollow Haris M."));
        more(2, "Follow Adria Denim");
        more(2, "Unfollow Adria Denim");
        assertEquals(0, App.server.post(3).getInt("follow_brand"));
    }

    @Test
    public void usersOwnPostOffersDeleteWhichAsksFirstThenRemovesTheRow() {
        // The user's own post 4 offers no follow or message entries, but does offer Delete post.
        assertEquals(Arrays.asList("View posts", "Report post", "Delete post"), more(3, "Delete post"));
        assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining sends no delete request.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(App.server.requests("/delete").isEmpty());
        more(3, "Delete post");
        // Confirming removes post 4: the list drops to 9 rows, post 5 moves to index 3, and a
        // toast confirms.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(App.server.post(4));
        assertEquals(9, list.getCount());
        assertEquals(5, MainActivity.postsList.get(3).getPostId());
        assertEquals("Post deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowButtonsTagsAndTitlesOpenTheirLinks() {
        View row = Rows.row(list, 2); // post 3, tagged with a product
        // Reserve loads the product with the device token; the brand title loads the bare product
        // page.
        row.findViewById(R.id.post_reserve_unchecked).performClick();
        assertEquals(HOME + "product/8?device=Android&android_device_token=" + GCMRegistrator.getRegid(), App.lastLoaded());
        row.findViewById(R.id.post_brand_title).performClick();
        assertEquals(HOME + "product/8", App.lastLoaded());
        row = Rows.row(list, 0); // post 1, a free post
        row.findViewById(R.id.post_author).performClick();
        assertEquals(HOME + "profile/1002", App.lastLoaded());
        row.findViewById(R.id.post_likes_title).performClick();
        assertEquals(HOME + "post/1/likes", App.lastLoaded());
        // The free-post search logs a click action but, with no tag link, loads nothing, so the
        // likes page is still the last one.
        row.findViewById(R.id.post_free_and_private_search).performClick();
        App.settle();
        assertTrue(clickAction(0).contains("\"action\":\"free-post-click\""));
        assertEquals(HOME + "post/1/likes", App.lastLoaded()); // without a tag link it opens nothing

        // post 1's row taken again for post 9, whose author and likes have no link
        View recycled = MainActivity.timelineAdapter.getView(8, row, list);
        recycled.findViewById(R.id.post_author).performClick();
        assertEquals(HOME + "post/1/likes", App.lastLoaded());
        MainActivity.wv.loadUrl(HOME + "shop");
        recycled.findViewById(R.id.post_likes_title).performClick();
        assertEquals(HOME + "shop", App.lastLoaded());
        // Rebuilt for post 1 from the recycled view, so the tag spans belong to post 1 again.
        row = MainActivity.timelineAdapter.getView(0, recycled, list);

        // Post 1's first tag loads by_tag_id=4; the tag page has three posts, the third being post
        // 22.
        tapTag(row, 0);
        assertEquals(MainActivity.baseUrl + "?by_tag_id=4", App.lastLoaded());
        App.show(App.lastLoaded());
        assertEquals(3, list.getCount()); // posts 1, 14 and 22 carry #Summer
        assertEquals(22, MainActivity.postsList.get(2).getPostId());
    }
}
