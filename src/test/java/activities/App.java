package activities;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does, against the server stand-in, and does the web view's part
 * of a user's visit (BUILD.md): a tapped link goes through shouldOverrideUrlLoading, a page that
 * loads gets onPageStarted and onPageFinished; then the answers are waited for.
 */
public final class App {
    public static final String HOME = "http://www.store.example/wrapper/";
    public static ShopServer server;
    public static ActivityController<MainActivity> controller;
    /** The pages the web view loaded, in order. */
    public static final List<String> pages = new ArrayList<>();

    private App() {
    }

    public static MainActivity launch(String link) {
        server = ShopServer.start();
        server.reset();
        pages.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (link != null) {
            intent.putExtra("link", link);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        show(lastLoaded());
        return controller.get();
    }

    public static String lastLoaded() {
        return shadowOf(MainActivity.wv).getLastLoadedUrl();
    }

    /** The user taps a link in the page. */
    public static void tap(String url) {
        if (MainActivity.webClient.shouldOverrideUrlLoading(MainActivity.wv, url)) {
            show(lastLoaded());
        } else {
            MainActivity.wv.loadUrl(url);
            show(url);
        }
    }

    /** A page loads: onPageStarted and onPageFinished, then pages that the app loads meanwhile. */
    public static void show(String url) {
        for (int i = 0; i < 5 && url != null; i++) {
            pages.add(url);
            MainActivity.webClient.onPageStarted(MainActivity.wv, url, null);
            MainActivity.webClient.onPageFinished(MainActivity.wv, url);
            String mark = lastLoaded();
            settle();
            String next = lastLoaded();
            url = next != null && !next.equals(mark) && !next.startsWith("javascript:") ? next : null;
        }
    }

    /** Runs the main looper until the server has seen no new request for a while. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        int seen = server.requests().size();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            int now = server.requests().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                idle();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static boolean until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                idle();
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
