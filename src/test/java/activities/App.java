package activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ShopServer;
import timeline.app.AppController;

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
    /** The app's Volley requests not finished yet. */
    private static final AtomicInteger inFlight = new AtomicInteger();

    private App() {
    }

    public static MainActivity launch(String link) {
        server = ShopServer.start();
        server.reset();
        pages.clear();
        // the statics as a new process has them
        MainActivity.me_location = null;
        MainActivity.timelineUrl = MainActivity.baseUrl;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (link != null) {
            intent.putExtra("link", link);
        }
        inFlight.set(0);
        AppController.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.decrementAndGet();
                }
            }
        });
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

    /**
     * Runs the main looper until the app's requests and background tasks are done and the server
     * has seen no new request for a while.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quietSince = System.currentTimeMillis();
        int seen = server.requests().size();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            int now = server.requests().size();
            if (now != seen || inFlight.get() > 0 || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                idle();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds (15 s at most); a condition that throws does not hold yet. */
    public static boolean until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            idle();
        }
        return false;
    }

    /** The data of stubs/server/seed.json, for a test to change and hand to seed. */
    static JSONObject seedData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The server stand-in starts over from the given data instead of seed.json. */
    static void seed(JSONObject data) throws IOException {
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("shop.seed", seed.getPath());
        try {
            server.reset();
        } finally {
            System.clearProperty("shop.seed");
            seed.delete();
        }
    }

    /** The phone loses its connection: the server stand-in stops listening until ShopServer.start(). */
    static void offline() throws IOException {
        for (Object listening : (List<?>) System.getProperties().remove("stubs.server.ShopServer.listening")) {
            ((Closeable) listening).close();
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
