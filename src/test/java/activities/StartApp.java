/*
 * Launches the app, optionally with a pushed link, and taps each url given in a system property.
 * After every step it prints the visible parts of the screen: the last page and whether the web
 * view shows, the header, the native timeline's posts, the fragment in mainContent, visible cards,
 * map markers and routes, search suggestions, the open dialog, an activity started outside and the
 * latest toast. It then draws the window's decor view into a PNG named after the step.
 */
package activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.Card;
import timeline.model.Post;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app from its launcher intent (or with -Dlink=URL, as a
 * tapped push opens it), then visits each url of -Durls="URL URL ..." as the user would, printing
 * after each step what the screen shows and the path of a PNG of the window. Not in the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Counts finished steps; the header prints step + 1 and the PNG name increments it, so both
     * carry the same number.
     */
    private int step = 0;

    @Test
    public void run() throws IOException {
        MainActivity activity = App.launch(System.getProperty("link"));
        print(activity, "start");
        // Splitting after a trim leaves a single empty string when no urls are given, which the
        // isEmpty check skips.
        for (String url : System.getProperty("urls", "").trim().split("\\s+")) {
            if (!url.isEmpty()) {
                App.tap(url);
                print(activity, url);
            }
        }
    }

    private void print(MainActivity activity, String what) throws IOException {
        StringBuilder out = new StringBuilder("\n== " + (step + 1) + ". " + what + "\n");
        out.append("page: ").append(App.pages.get(App.pages.size() - 1)).append(visible(MainActivity.wv) ? " (shown)" : " (hidden)").append('\n');
        out.append("header/footer: ").append(visible(MainActivity.topPanel) ? "shown" : "hidden").append('\n');
        // Posts are listed only while the native timeline shows; an empty timeline prints its
        // message and link label instead.
        if (visible(MainActivity.timeline_2)) {
            out.append("timeline: ").append(MainActivity.postsList.size()).append(" posts\n");
            if (MainActivity.postsList.isEmpty()) {
                out.append("  ").append(MainActivity.empty_timeline_message).append(" [").append(MainActivity.empty_timeline_link_label).append("]\n");
            }
            for (Post post : MainActivity.postsList) {
                out.append("  #").append(post.getPostId()).append(' ').append(post.getTitle()).append(" | by ")
                        .append(post.getAuthorName()).append(" | likes ").append((long) post.getLikeCount()).append('\n');
            }
        }
        if (visible(MainActivity.mainContent)) {
            // A visible mainContent without a fragment is reported as the promotions list.
            out.append("main content: ").append(activity.getSupportFragmentManager().findFragmentById(com.bralania.R.id.mainContent) != null
                    ? activity.getSupportFragmentManager().findFragmentById(com.bralania.R.id.mainContent).getClass().getSimpleName()
                    : "promotions list").append('\n');
        }
        // Only cards whose own visibility is VISIBLE are printed.
        if (visible(MainActivity.cardsFragmentView) && MainActivity.cardsFragment.cardsData != null) {
            out.append("cards:\n");
            for (Card card : MainActivity.cardsFragment.cardsData) {
                if (card.getVisibility() == View.VISIBLE) {
                    out.append("  ").append(card.getHeadline()).append(" - ").append(card.getDescription()).append('\n');
                }
            }
        }
        // visible returns false for a null view, so a map fragment without a view skips this part.
        if (visible(MainActivity.mapFragment.getView()) && MainActivity.map != null) {
            out.append("map markers:\n");
            for (Marker marker : MainActivity.map.getMarkers()) {
                out.append("  ").append(marker.getTitle()).append(" at ").append(marker.getPosition()).append('\n');
            }
            out.append("routes: ").append(MainActivity.map.getPolylines().size()).append('\n');
        }
        if (!activity.labels.isEmpty()) {
            out.append("search suggestions: ").append(activity.labels).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The latest dialog is cast to an alert only when it is the latest alert dialog too;
            // otherwise only its class name is printed.
            ShadowAlertDialog alert = dialog == ShadowAlertDialog.getLatestAlertDialog() ? shadowOf((AlertDialog) dialog) : null;
            out.append("dialog: ").append(alert != null ? alert.getTitle() + " " + alert.getMessage() : dialog.getClass().getSimpleName()).append('\n');
        }
        // getNextStartedActivity consumes the intent, so each outside activity is reported once,
        // at the step after it started.
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            out.append("opened outside: ").append(started).append('\n');
        }
        // This reports the latest toast shown so far, which may come from an earlier step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode is what makes the draw below produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Incrementing before naming makes the start screen step1.png.
        File png = new File("target/screens/step" + (++step) + ".png").getAbsoluteFile();
        // The screens folder is created on first use.
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.append("screen: ").append(png).append('\n');
        System.out.println(out);
    }

    private static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
