/*
 * Shows the posts held in MainActivity.postsList as full-screen, zoomable pages in a swipe pager,
 * starting at the post passed in the launching intent, and holds request methods for liking,
 * sharing, saving, following, reporting and deleting a post. SlideShowPagerAdapter builds every
 * page from the shared list, and its listeners call back into the activity's methods, each of
 * which queues a Volley request carrying the shared cookie string through AppController. A static
 * session_id is an HMAC over post, user and time; it is regenerated on each page change and
 * attached to the zoom, drag_end and end tracking events. When the user nears the last loaded
 * page, loadNextPage fetches the next server page and appends it to the shared list, which both
 * the pager and the main timeline adapter then redraw from. The top and bottom panels of every
 * page follow one panelShown flag.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bralania.R;
import com.nineoldandroids.animation.ObjectAnimator;

import fragments.PopupDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timeline.adapter.ChooserArrayAdapter;
import timeline.app.AppController;
import timeline.model.Post;
import timeline.util.BigImageLoader;
import timeline.util.CircleTransform;
import timeline.util.LruBitmapCache;

import utils.GoooSharedPrefs;
import utils.BralaniaUtil;
import utils.MediaUtils;

import views.FontButtonTransition;
import views.FontTextView;

/**
 * Most state lives in MainActivity's static fields: the post list, user id, cookie string,
 * timeline URLs and web view are read and written here directly, so MainActivity must have set
 * them up before this activity starts.
 */
public class NewImageActivitySwipe extends Activity {

    /**
     * A new Handler is created by every instantiateItem call, so this holds only the handler of
     * the most recently built page; onPause clears its pending callbacks.
     */
    Handler currentHandler;
    /**
     * LRU bitmap cache backing imageLoader; both are built in onCreate after the pager is set up.
     */
    ImageLoader.ImageCache imageCache;
    BigImageLoader imageLoader;
    MySwipePager mViewPager;
    SlideShowPagerAdapter mSlideShowPagerAdapter;
    private AlertDialog.Builder builder;
    private Post postObject;
    /**
     * Pager index of the post whose viewing session is still open; onPageSelected sends the end
     * event for this index before moving it to the new page.
     */
    private int previousItemPosition;
    /**
     * Guards loadNextPage so that another near-the-end selection does not start a second request
     * while one is in flight; the response and error listeners reset it.
     */
    private boolean nextPageLoading = false;
    /**
     * One panel state shared by all pages: tooglePanel and pointerMoved change it, and
     * instantiateItem applies it to newly built pages, so a swipe keeps the panels as the user
     * left them.
     */
    private boolean panelShown = true;
    /**
     * Set while the user drags a zoomed image and cleared when a new page is selected.
     */
    private boolean dragStarted = false;
    /**
     * Starts from MainActivity.lastPage and is incremented for each page request loadNextPage
     * issues; the page actually requested is derived from the list size instead.
     */
    private long currentPage;
    private int sdk;
    private String currentTime;
    /**
     * Static, so one value is shared by every instance of the activity and by the static
     * createSessionId; each tracking request reads whatever value it holds when the request is
     * built.
     */
    private static String session_id = "";
    private boolean popupShowed = false;
    private String secretSession;

    /**
     * Reads the post from the intent, positions the pager on it, opens a viewing session for it
     * and wires page-change tracking. If there are no extras, a blank Post is used and
     * getCurrentPosition falls back to index 0 unless a list entry has the same id.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_swipe_activity);
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose action:");
        sdk = Build.VERSION.SDK_INT;
        postObject = new Post();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The deserialized post is then overridden by the separate title and big image URL
            // extras.
            postObject = (Post) extras.getSerializable("postObject");
            postObject.setTitle(extras.getString("title"));
            postObject.setBigImageUrl(extras.getString("bigImageUrl"));
        }
        Log.d("SWIPE", "current page: " + MainActivity.lastPage);
        currentPage = MainActivity.lastPage;
        mViewPager = (MySwipePager) findViewById(R.id.pager);

        // The adapter reads MainActivity.postsList directly, so that list must already hold the
        // posts, including the launching one, before the pager is populated.
        mSlideShowPagerAdapter = new SlideShowPagerAdapter(this);
        mViewPager.setAdapter(mSlideShowPagerAdapter);
        // The pager position and previousItemPosition come from the same lookup, so the first end
        // event sent on a swipe refers to the launching post.
        mViewPager.setCurrentItem(getCurrentPosition(postObject));
        previousItemPosition = getCurrentPosition(postObject);

        imageCache = new LruBitmapCache();
        imageLoader = new BigImageLoader(Volley.newRequestQueue(this), imageCache);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar time = Calendar.getInstance();
        currentTime = dateFormat.format(time.getTime());
        // Opens the first viewing session for the launching post; onPageSelected opens the later
        // ones.
        clearSessionId(postObject.getPostId());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Order matters: the end event goes out with the old session_id before
                // clearSessionId below replaces it for the new post, so each end event carries the
                // session of the page being left.
                sendEndEvent(MainActivity.postsList.get(previousItemPosition).getPostId());
                dragStarted = false;
                clearSessionId(MainActivity.postsList.get(position).getPostId());
                previousItemPosition = position;
                Log.d("SWIPE", "current item:" + position + " of " + mSlideShowPagerAdapter.getCount());
                // Prefetch trigger: with 20 posts the count minus 2 is 18, so selecting index 18
                // or 19 calls loadNextPage, and nextPageLoading keeps repeated selections from
                // stacking requests.
                if (position >= mSlideShowPagerAdapter.getCount() - 2) {
                    Log.d("SWIPE", "two before end load more");
                    loadNextPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The info popup appears only on the first three openings: stored counts 0, 1 and 2 each
        // show it and store the count plus one, and from 3 onward nothing is shown.
        int numberOfOccurrences = GoooSharedPrefs.getPreferences().getNumberOfDisplays();
        if (numberOfOccurrences < 3) {
            GoooSharedPrefs.getPreferences().setNumberOfDisplays(numberOfOccurrences + 1);
            // Shows the popup 700 ms after onCreate, anchored on the pager, with the launching
            // post's author name filled into the string resource.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopupDialog.showPopup(getApplicationContext(), mViewPager, String.format(getResources().getString(R.string.image_info_last), postObject.getAuthorName()));
                }
            }, 700);
        }
    }

    /**
     * Starts a fresh viewing session by regenerating the static session_id; the returned value is
     * ignored because the tracking methods read the field.
     */
    private void clearSessionId(long postId) {
        createSessionId(postId);
    }

    /**
     * Builds the session id as an HMAC-SHA256 hex digest of the post id, MainActivity.userId and
     * the current local time to the second, stores it in session_id and returns it. Two calls for
     * the same post and user within the same second give the same id, and if hashing fails,
     * createHash returns null and session_id becomes null.
     */
    public static String createSessionId(long postId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar time = Calendar.getInstance();
        String currentTime = dateFormat.format(time.getTime());
        session_id = createHash(postId + MainActivity.userId + currentTime, "HMAC_KEY_PLACEHOLDER");
        return session_id;
    }

    /**
     * Computes HMAC-SHA256 of s under key and returns it as lowercase hexadecimal. Each of the 32
     * digest bytes becomes two characters, giving 64 characters; any exception in encoding, key
     * setup or algorithm lookup is printed and null is returned.
     */
    public static String createHash(String s, String key) {
        String type = "HmacSHA256";
        String result = null;
        try {
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secret);
            // The message is encoded as ASCII, so characters outside ASCII are replaced by '?'
            // before hashing, while the key is encoded as UTF-8.
            byte[] bytes = mac.doFinal(s.getBytes("ASCII"));
            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 first, so byte -1 gives "ff"
                // rather than the hex of a negative int.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                // toHexString drops leading zeros, so byte 0x0A yields "a"; the padding turns it
                // into "0a" and keeps every byte two characters wide.
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            result = hash.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Closes the session of the page on screen when the activity goes away, then refreshes the
     * main timeline so it reflects likes, deletions and appended posts made here.
     */
    protected void onDestroy() {

        super.onDestroy();

        try {
            // The empty catch swallows any exception from the lookup or the send, for example when
            // the current index is no longer in the list, so destruction continues either way.
            sendEndEvent(MainActivity.postsList.get(mViewPager.getCurrentItem()).getPostId());
        } catch (Exception e) {
        }
        if (MainActivity.timelineAdapter != null) {
            MainActivity.timelineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts an "end" tracking event for a post with the current session_id; nothing is sent while
     * MainActivity.userId is null. The request carries the shared cookie string as its Cookie
     * header, and its response or error is only logged.
     */
    private void sendEndEvent(long id) {
        Log.d("DOUBLE TAP END", "Taaaap " + id);
        if (MainActivity.userId != null) {
            JSONObject params = new JSONObject();
            Log.d("EVENT ZA SLANJE", "Taaaap end event " + id + "  " + session_id);
            // A JSONException while filling params is only printed, and the request is still sent
            // with the fields added before it.
            try {
                params.put("user_id", MainActivity.userId);
                params.put("post_id", id);
                params.put("action_type", "end");
                params.put("session_id", session_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://www.timeline-host.example/wrapper/api/timeline/track-photo-view", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("DOUBLE TAP", response.toString());
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("DOUBLE TAP ERROR", error.toString());

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", MainActivity.ALL_COOKIES);
                    return headers;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Fetches the image through Picasso and, when the bitmap arrives, writes it as a JPEG into the
     * SavedImages folder and registers it with the gallery. A failed load or a missing output file
     * ends without any message.
     */
    private void download(String imageUrl) {

        final Target mTarget = new Target() {


            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {


                final File file = getOutPutFile();
                // A one-element array lets the Runnable assign the stream while the finally block
                // can still see it; a captured local would have to be final and could not be
                // assigned inside run.
                final FileOutputStream[] out = {null};
                if (file != null) {

                    // Compression and writing run on a new thread so the Picasso callback is not
                    // held up by file I/O.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                out[0] = new FileOutputStream(file);
                                // Quality 100 is the highest level Bitmap.compress accepts for
                                // JPEG.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out[0]);
                                //save image to gallery
                                MediaUtils.addImageToGallery(file.getAbsolutePath(), NewImageActivitySwipe.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether or not compression or the gallery call threw, so an
                                // opened stream is closed in both cases.
                                try {
                                    if (out[0] != null) {
                                        out[0].close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                    // The toast is shown as soon as the thread starts, before the write finishes
                    // and whatever its outcome.
                    Toast.makeText(NewImageActivitySwipe.this, "File saved.", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        Picasso.with(this).load(imageUrl).into(mTarget);

    }

    /**
     * Returns a file in SavedImages under external storage, named by createName, creating the
     * folder on first use. It returns null only when the folder did not exist and mkdirs failed;
     * the file itself is not created here.
     */
    private File getOutPutFile() {

        String name = createName();

        File file = null;

        String path = Environment.getExternalStorageDirectory().getPath() + "/SavedImages";

        File folder = new File(path);

        if (!folder.exists()) {

            if (!folder.mkdirs()) {
                Log.d("Failed", " bedak to create dir");
            } else {
                file = new File(folder.getPath() + File.separator + name);
            }
        } else {


            file = new File(folder.getPath() + File.separator + name);

        }

        return file;
    }

    /**
     * Names files by local time to the second with the pattern IMG_yyyyMMdd_HHmmss.jpg; two saves
     * within the same second get the same name, and the second write replaces the first file.
     */
    private String createName() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }

    /**
     * Posts a "drag_end" tracking event with the zoom level, the session id and the touch point,
     * where point[0] is sent as x_pos and point[1] as y_pos, so point must hold at least two
     * values. Nothing is sent while MainActivity.userId is null.
     */
    private void sendDragEvent(float[] point, int zoom, long post_id) {
        if (MainActivity.userId != null) {
            JSONObject params = new JSONObject();
            Log.d("EVENT ZA SLANJE", "Taaaap double draaag  " + session_id);
            try {
                params.put("user_id", MainActivity.userId);
                params.put("post_id", post_id);
                params.put("zoom_level", zoom);
                params.put("session_id", session_id);
                params.put("x_pos", point[0]);
                params.put("y_pos", point[1]);
                params.put("action_type", "drag_end");


            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://www.timeline-host.example/wrapper/api/timeline/track-photo-view", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("DRAG END", response.toString());
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("DRAG END ERROR", error.toString());

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", MainActivity.ALL_COOKIES);
                    return headers;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Posts a "zoom" tracking event for a double tap, with the current session_id; like the other
     * tracking calls it is skipped while MainActivity.userId is null and only logs the outcome.
     */
    private void sendDoubleTappedPostInfo(long id) {
        if (MainActivity.userId != null) {
            JSONObject params = new JSONObject();
            Log.d("EVENT ZA SLANJE", "Taaaap double " + id + "  " + session_id);
            try {
                params.put("user_id", MainActivity.userId);
                params.put("post_id", id);
                params.put("action_type", "zoom");
                params.put("session_id", session_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://www.timeline-host.example/wrapper/api/timeline/track-photo-view", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("DOUBLE TAP", response.toString());
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("DOUBLE TAP ERROR", error.toString());

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", MainActivity.ALL_COOKIES);
                    return headers;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Searches MainActivity.postsList in order for the first entry with p's post id. Returns 0
     * when nothing matches, or when reading an entry throws, which also stops the search, so an
     * unknown post opens the pager on the first entry.
     */
    private int getCurrentPosition(Post p) {
        int position = 0;
        for (int i = 0; i < MainActivity.postsList.size(); i++) {
            try {
                if (MainActivity.postsList.get(i).getPostId() == p.getPostId()) {
                    position = i;
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }

        return position;
    }

    /**
     * Animated counterpart of hidePanel: slides both panels back to translationY 0 over 500 ms and
     * fades the reserve layouts to transparent over 400 ms. The reserve layouts keep their
     * visibility and end fully transparent; only showPanelInstant sets them GONE.
     */
    @SuppressLint("NewApi")
    private void showPanel(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        final ObjectAnimator animYBottom = ObjectAnimator.ofFloat(bottomPanel,
                "translationY", 0f)
                .setDuration(500);

        final ObjectAnimator animYTop = ObjectAnimator.ofFloat(topPanel,
                "translationY", 0f)
                .setDuration(500);

        final ObjectAnimator animAlphaReserveButton = ObjectAnimator.ofFloat(reserveButtonLayout,
                "alpha", 0f)
                .setDuration(400);

        final ObjectAnimator animAlphaReserveTop = ObjectAnimator.ofFloat(reserveTopLayout,
                "alpha", 0f)
                .setDuration(400);

        animYBottom.start();
        animYTop.start();
        animAlphaReserveButton.start();
        animAlphaReserveTop.start();

        // Setting VISIBLE matters when the panels were hidden by hidePanelInstant, which set them
        // GONE; otherwise the slide would run on views that are not drawn.
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);

        Log.d("SWIPE", "showPanel()");
    }

    /**
     * Applies the shown state without animation, for pages that are built or updated off-screen:
     * panels VISIBLE, reserve layouts GONE.
     */
    @SuppressLint("NewApi")
    private void showPanelInstant(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        reserveButtonLayout.setVisibility(View.GONE);
        reserveTopLayout.setVisibility(View.GONE);
        Log.d("SWIPE", "showPanel()");
    }

    /**
     * Slides the bottom panel down by its own height and the top panel up by its own height over
     * 500 ms, so both end just outside their original bounds, and fades the reserve layouts in
     * over 600 ms. For example, a 120 px bottom panel ends at translationY 120; the panels stay
     * VISIBLE and only their translation hides them.
     */
    @SuppressLint("NewApi")
    private void hidePanel(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        final ObjectAnimator hideBottomPanel = ObjectAnimator.ofFloat(bottomPanel,
                "translationY", bottomPanel.getHeight())
                .setDuration(500);

        final ObjectAnimator hideTopPanel = ObjectAnimator.ofFloat(topPanel,
                "translationY", -topPanel.getHeight())
                .setDuration(500);

        // The explicit start value 0 makes the reserve layouts fade in from fully transparent,
        // even when they were left GONE at alpha 1 by showPanelInstant.
        final ObjectAnimator animReserveButton = ObjectAnimator.ofFloat(reserveButtonLayout, "alpha", 0, 1)
                .setDuration(600);

        final ObjectAnimator animReserveTop = ObjectAnimator.ofFloat(reserveTopLayout, "alpha", 0, 1)
                .setDuration(600);

        hideBottomPanel.start();
        hideTopPanel.start();
        animReserveButton.start();
        animReserveTop.start();

        // Made VISIBLE here so that layouts set GONE by showPanelInstant take part in the fade.
        reserveTopLayout.setVisibility(View.VISIBLE);
        reserveButtonLayout.setVisibility(View.VISIBLE);
        Log.d("SWIPE", "hidePanel()");
    }

    /**
     * Hidden state without animation, for pages that are off-screen or newly built: panels GONE
     * and reserve layouts VISIBLE.
     */
    @SuppressLint("NewApi")
    private void hidePanelInstant(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        Log.d("GDE SI", bottomPanel.getTop() + "  " + reserveButtonLayout.getTop());

        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        reserveButtonLayout.setVisibility(View.VISIBLE);
        reserveTopLayout.setVisibility(View.VISIBLE);
        Log.d("SWIPE", "hidePanel()");
    }

    /**
     * Flips the shared panelShown flag, animates the tapped page's panels to match, and then
     * applies the same state instantly to a neighbouring page so that it already matches when
     * swiped in.
     */
    private void tooglePanel(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        Log.d("SWIPE", "tooglePanel()");
        if (panelShown) {
            panelShown = false;
            hidePanel(topPanel, bottomPanel, reserveButtonLayout, reserveTopLayout);
        } else {
            panelShown = true;
            showPanel(topPanel, bottomPanel, reserveButtonLayout, reserveTopLayout);
        }
        toogleNextItem(panelShown);
    }

    /**
     * Looks up the pager child at index position + 1 and applies the panel state to it without
     * animation; nothing happens when the pager holds no child at that index.
     */
    private void toogleNextItem(boolean panelShown) {
        int position = mViewPager.getCurrentItem();
        if (mViewPager.getChildCount() > position + 1) {
            View itemView = mViewPager.getChildAt(position + 1);
            RelativeLayout currentTopPanel = (RelativeLayout) itemView.findViewById(R.id.ii_top_panel);
            RelativeLayout currentReserveButtonLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_panel_low_layout);
            LinearLayout currentBottomPanel = (LinearLayout) itemView.findViewById(R.id.bottom_panel_detail_layout);
            RelativeLayout reserveTopLayout = (RelativeLayout) itemView.findViewById(R.id.top_second_menu);
            if (panelShown) {
                showPanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            } else {
                hidePanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            }
        }
    }

    /**
     * Same as toogleNextItem for the child at index position - 1; it runs only when the current
     * position is at least 1.
     */
    private void tooglePreviousItem(boolean panelShown) {
        int position = mViewPager.getCurrentItem();
        if (position - 1 >= 0) {
            View itemView = mViewPager.getChildAt(position - 1);
            RelativeLayout currentTopPanel = (RelativeLayout) itemView.findViewById(R.id.ii_top_panel);
            RelativeLayout currentReserveButtonLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_panel_low_layout);
            LinearLayout currentBottomPanel = (LinearLayout) itemView.findViewById(R.id.bottom_panel_detail_layout);
            RelativeLayout reserveTopLayout = (RelativeLayout) itemView.findViewById(R.id.top_second_menu);
            if (panelShown) {
                showPanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            } else {
                hidePanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            }
        }
    }

    /**
     * Sends like or unlike for the post at position and, on a response, copies the new like state
     * and like_count into the shared list and into likesView. The caller toggles the buttons
     * before calling, and the error listener is empty, so a failed request leaves the buttons
     * toggled and the count as it was.
     */
    private void like(final boolean like, final View parent, final int position, final TextView likesView) {
        String url;
        if (like) {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + MainActivity.postsList.get(position).getPostId() + "/like";
        } else {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + MainActivity.postsList.get(position).getPostId() + "/unlike";
        }
        Log.d("SWIPE", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SWIPE", "LIKE response: " + response);
                        try {
                            String msg = response.getString("msg");
                            double likeCount = response.getDouble("like_count");
                            // The like flag is taken from the requested action, not from the
                            // response; only the count comes from the server.
                            MainActivity.postsList.get(position).setLikeByUser(like ? 1 : 0);
                            MainActivity.postsList.get(position).setLikeCount(likeCount);
                            String likeText;
                            // Whole counts print without decimals: 12.0 gives "12 Likes", while
                            // 12.5 fails the test and prints "12.5 Likes".
                            if (likeCount == (long) likeCount) {
                                likeText = String.format("%d Likes", (long) likeCount); //use this so that no decimals show
                            } else {
                                likeText = String.format("%s Likes", likeCount); //decimals shown
                            }
                            likesView.setText(likeText);

                            // Any msg other than "ok" is shown as a popup anchored on parent,
                            // after the count above has already been applied.
                            if (!msg.equals("ok")) {
                                PopupDialog.showPopup(getApplicationContext(), parent, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Saves or unsaves a post and reports the outcome only by toast: the success text when msg is
     * "ok", and the same error text for another msg, a missing msg or a network error.
     */
    private void save(final boolean save, Long post_id) {
        String url;
        if (save) {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/save";
        } else {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/unsave";
        }
        Log.d("SWIPE", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SWIPE", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                if (save) {
                                    Toast.makeText(NewImageActivitySwipe.this, "Post has been saved!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewImageActivitySwipe.this, "Post has been unsaved!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NewImageActivitySwipe.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewImageActivitySwipe.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NewImageActivitySwipe.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Follows or unfollows the post's author, using authorname in the success toast; the error
     * handling matches save.
     */
    private void follow(final boolean follow, Long post_id, final String authorname) {
        String url;
        if (follow) {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/follow-author";
        } else {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/unfollow-author";
        }
        Log.d("SWIPE", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SWIPE", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                if (follow) {
                                    Toast.makeText(NewImageActivitySwipe.this, "You started following " + authorname + "!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewImageActivitySwipe.this, "You unfollowed " + authorname + "!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Same as follow but against the brand endpoints, with brandname in the success toast.
     */
    private void followBrand(final boolean follow, Long post_id, final String brandname) {
        String url;
        if (follow) {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/follow-brand";
        } else {
            url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/unfollow-brand";
        }
        Log.d("SWIPE", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SWIPE", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                if (follow) {
                                    Toast.makeText(NewImageActivitySwipe.this, "You started following " + brandname + "!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewImageActivitySwipe.this, "You unfollowed " + brandname + "!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Asks for confirmation and, on Yes, requests the post's delete_post_url; when the server
     * answers "ok", the entry at the captured position is removed from the shared list.
     */
    private void delete(long postId, final int position) {

        // The post is read before the dialog opens, so the delete URL is bound to the post shown
        // when the user chose delete.
        final Post post = MainActivity.postsList.get(position);

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Yes and No share one listener; only BUTTON_POSITIVE sends anything, and No just
                // lets the dialog close.
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        JsonObjectRequest deletePost = new JsonObjectRequest(Request.Method.GET, post.delete_post_url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String msg = response.getString("msg");
                                    if (msg.equals("ok")) {
                                        MainActivity.postsList.remove(position);
                                        Toast.makeText(getApplicationContext(), "Post deleted.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "There was an error while deleting this post.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }) {

                            /**
                             * Passing some request headers
                             * */
                            @Override
                            public Map<String, String> getHeaders()
                                    throws AuthFailureError {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("Cookie", MainActivity.ALL_COOKIES);
                                return headers;
                            }

                        };
                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(deletePost);
                        break;
                    default:
                        break;
                }
            }
        };

        new AlertDialog.Builder(NewImageActivitySwipe.this)
                .setMessage("Are you sure?").setPositiveButton("Yes", dialogListener)
                .setNegativeButton("No", dialogListener)
                .show();
    }

    /**
     * Reports the post and confirms or signals failure with a toast, with the same handling as
     * save.
     */
    private void report(Long post_id) {
        String url = "https://www.timeline-host.example/wrapper/api/timeline/" + post_id + "/report";
        Log.d("SWIPE", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SWIPE", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                Toast.makeText(NewImageActivitySwipe.this, "Post has been reported!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NewImageActivitySwipe.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Opens the post's likes page in MainActivity's web view, with injectDeviceAndRegId applied to
     * the URL, hides timeline_2, and finishes this activity so the main screen shows the page.
     */
    private void likes(long post_id) {
        String url = "http://www.timeline-host.example/wrapper/post/" + post_id + "/likes";
        MainActivity.wv.setVisibility(View.VISIBLE);
        MainActivity.timeline_2.setVisibility(View.GONE);
        MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(url));
        MainActivity.wv.requestFocus();
        finish();
    }

    /**
     * Clears pending work on currentHandler, the Handler created by the latest instantiateItem;
     * the delayed popup from onCreate is posted on its own Handler and is not touched here.
     */
    protected void onPause() {
        super.onPause();

        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Requests the next server page of the current timeline, appends its posts to the shared list,
     * and redraws both the main timeline and this pager. The page number is the count of full
     * 10-post blocks already loaded: 25 posts give page 2 and 30 give page 3. Nothing is requested
     * for single-post timelines, whose URL contains post_id, or while fewer than 10 posts are
     * loaded.
     */
    private void loadNextPage() {
        if (!nextPageLoading) {
            nextPageLoading = true;
            String timelineUrl = MainActivity.tempTimelineUrl;
            // Strips any existing page parameter so a fresh one can be appended. The lookbehind
            // needs a preceding ?, & or ;, and the lazy match runs to the next & or ;, which is
            // removed too, or to the end; for example "feed?cat=1&page=3&sort=new" becomes
            // "feed?cat=1&sort=new".
            timelineUrl = timelineUrl.replaceAll("(?<=[?&;])page=.*?($|[&;])", "");
            // single-post timelines are not paged
            if (!timelineUrl.contains("post_id")) {
                currentPage += 1;
                int totalPosts = MainActivity.postsList.size();
                if (totalPosts >= 10) {
                    long page = totalPosts / 10;
                    if (timelineUrl.contains("?")) {
                        // Only the query part is kept and joined to MainActivity.baseUrl:
                        // "feed?cat=1" with 20 posts becomes baseUrl + "?cat=1&page=2". When the
                        // split yields no query part, the stripped URL is used as it is.
                        String separated[] = timelineUrl.split("\\?");
                        if (separated.length > 1) {
                            timelineUrl = MainActivity.baseUrl + "?" + separated[1];
                        }
                        // Here page is at least 1, because totalPosts is at least 10, so the page
                        // parameter is appended in both branches.
                        if (page != 0) {
                            timelineUrl += "&page=" + page;
                        }
                    }
                    //dodaj odgovarajuci page
                    else {
                        timelineUrl = MainActivity.baseUrl;
                        if (page != 0) {
                            timelineUrl += "?page=" + page;
                        }
                    }


                    Log.d("SWIPE", "new url to load : " + timelineUrl);
                    Log.d("SWIPE", "new url to load page : " + totalPosts);
                    Log.d("SWIPE", "new url to load page : " + totalPosts / 10);
                    // Creating volley request obj
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                            timelineUrl, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Parsing json array response
                                // loop through each json object
                                JSONArray jArray = response.getJSONArray("posts");
                                Log.d("SWIPE", "jsonParsing found posts");
                                Log.d("SWIPE LSIT", "Length of array " + String.valueOf(jArray.length()));
                                // Each array entry is parsed on its own; an entry that fails to
                                // parse is logged and skipped, and the rest of the page is still
                                // added.
                                for (int i = 0; i < jArray.length(); i++) {
                                    try {
                                        Log.d("SWIPE LSIT", "Array index " + String.valueOf(i));
                                        JSONObject obj = jArray.getJSONObject(i);
                                        Post post = new Post(obj);
                                        MainActivity.postsList.add(post);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.d("SWIPE", "response JSONException: " + e.getMessage());
                                    }

                                }
                                // The main timeline and the pager both read postsList, so both are
                                // notified after the append; nextPageLoading is cleared only after
                                // that.
                                MainActivity.timelineAdapter.notifyDataSetChanged();
                                mSlideShowPagerAdapter.notifyDataSetChanged();
                                nextPageLoading = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                nextPageLoading = false;
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            nextPageLoading = false;
                            try {
                                // getMessage may be null, and calling toString on it would then
                                // throw; the inner catch keeps that exception inside the listener.
                                Log.d("SWIPE", "VolleyError: " + error.getMessage().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {

                        /**
                         * Passing some request headers
                         * */
                        @Override
                        public Map<String, String> getHeaders()
                                throws AuthFailureError {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Cookie", MainActivity.ALL_COOKIES);
                            return headers;
                        }

                    };
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(
                            jsObjRequest);
                }
            }
        }
    }

    /**
     * Offers a chooser of apps that accept plain-text shares. When one is picked, it sends the
     * post's share text and link to that app and records the choice as a "share-" click action;
     * the app list passes through sortOutActivities before it is shown.
     */
    public void shareBoostPost(final int position) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // This local builder, separate from the field set up in onCreate, holds the share chooser.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share using");
        final PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(sharingIntent, 0);
        activities = BralaniaUtil.sortOutActivities(activities);
        // The adapter is filled from the sorted list, so the which index in the click listener
        // refers to that order.
        final ChooserArrayAdapter adapter = new ChooserArrayAdapter(this, R.layout.basic_list_view, R.id.basic_list_text, activities.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the explicit class name sends the intent straight to the chosen activity
                // instead of opening the system chooser again.
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                Log.d("BOOST", "Share load label name - " + info.activityInfo.loadLabel(pm));
                intent.setType("text/plain");

                // Text and link are joined with no separator, so any spacing between them must
                // come from android_share_text.
                intent.putExtra(Intent.EXTRA_TEXT, MainActivity.postsList.get(position).android_share_text + MainActivity.postsList.get(position).android_share_link);

                JSONObject params = new JSONObject();
                try {
                    params.put("user_id", MainActivity.userId);
                    params.put("post_id", MainActivity.postsList.get(position).getPostId());
                    // The action name is the chosen app's label in lower case: a label "Mail"
                    // gives "share-mail".
                    params.put("action", "share-" + info.loadLabel(pm).toString().toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.timeline-host.example/wrapper/user-click-action", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("IMAGE_ACT", "success sending share info");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("IMAGE_ACT", "fail sending share info");
                        Log.e("IMAGE_ACT", String.valueOf(error.getMessage()));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", MainActivity.ALL_COOKIES);
                        return headers;
                    }
                };
                AppController.getInstance().addToRequestQueue(jsonRequest);
                // The share target starts right after the tracking request is queued, without
                // waiting for its response.
                startActivity(intent);
            }
        });
        builder.create().show();
    }


    /**
     * The override only delegates to super.finish().
     */
    @Override
    public void finish() {

        super.finish();
    }

    /**
     * Builds one page per entry of MainActivity.postsList, reading the list live on every call, so
     * appends and removals show up after notifyDataSetChanged. Each page's root view is also its
     * key object.
     */
    class SlideShowPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public SlideShowPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return MainActivity.postsList.size();
        }

        // rebuild every page when the data set changes
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes the pager destroy and re-instantiate
            // its live pages, so they pick up fresh model values and the current panelShown state.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of image_item_new to be a FrameLayout; instantiateItem
            // returns that root as the key object.
            container.removeView((FrameLayout) object);
        }

        /**
         * Inflates a page for position, loads the big image and the author picture with Picasso,
         * fills the texts and wires every control to the activity's methods, then applies the
         * current panel state and adds the page to the container. Listeners capture position, so
         * they act on whichever post sits at that index when clicked.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with attachToRoot false because the view is added to the container
            // explicitly at the end; adding it during inflation too would attach it twice.
            View itemView = mLayoutInflater.inflate(R.layout.image_item_new, container, false);
            // A new Handler replaces the field on each call, so onPause only reaches the one
            // created for the most recently built page.
            currentHandler = new Handler();
            final RelativeLayout currentTopPanel = (RelativeLayout) itemView.findViewById(R.id.ii_top_panel);
            final RelativeLayout currentReserveButtonLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_panel_low_layout);
            final LinearLayout currentBottomPanel = (LinearLayout) itemView.findViewById(R.id.bottom_panel_detail_layout);
            final RelativeLayout reserveTopLayout = (RelativeLayout) itemView.findViewById(R.id.top_second_menu);
            final ImageView userImage = (ImageView) itemView.findViewById(R.id.image_profile_picture);
            final TextView postTitle = (TextView) itemView.findViewById(R.id.image_promotion_title);
            final TextView postAuthor = (TextView) itemView.findViewById(R.id.image_author);
            final TextView postBrand = (TextView) itemView.findViewById(R.id.ii_post_brand);
            final FontTextView postReserveChecked = (FontTextView) itemView.findViewById(R.id.ii_post_reserve);
            final FontTextView postReserveChecked2 = (FontTextView) itemView.findViewById(R.id.ii_post_reserve2);
            final TextView likesTitle = (TextView) itemView.findViewById(R.id.image_likes_title);
            final FontButtonTransition likeButton = (FontButtonTransition) itemView.findViewById(R.id.image_like_button);
            final FontButtonTransition likeButton2 = (FontButtonTransition) itemView.findViewById(R.id.image_like_button2);
            final FontButtonTransition postShareButton = (FontButtonTransition) itemView.findViewById(R.id.image_share_button);
            final FontButtonTransition postShareButton2 = (FontButtonTransition) itemView.findViewById(R.id.image_share_button2);
            final ImageView close = (ImageView) itemView.findViewById(R.id.close);
            final ImageView close2 = (ImageView) itemView.findViewById(R.id.close2);

            // Each page has paired widgets (close and close2, the two like buttons, the two share
            // buttons, the two action buttons), and both widgets of a pair get the same listener.
            View.OnClickListener closeActivity = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };

            close2.setOnClickListener(closeActivity);
            close.setOnClickListener(closeActivity);

            final ImageTouchPro currentImage = (ImageTouchPro) itemView.findViewById(R.id.ii_image);
            // The image fades in over 650 ms, and the timeline placeholder is shown until it
            // loads.
            Picasso.with(getApplicationContext()).load(MainActivity.postsList.get(position).getBigImageUrl()).fade(650).placeholder(R.drawable.placeholder_post_timeline).into(currentImage);
            // FIT_TO_SCREEN starts the image at a scale that fits the view, which is the scale 1
            // that the listeners below compare against.
            currentImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            currentImage.setSingleTapListener(
                    new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                        @Override
                        public void onSingleTapConfirmed() {
                            tooglePanel(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
                        }
                    }
            );
            currentImage.setDoubleTapListener(
                    new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                        @Override
                        public void onDoubleTap() {
                            sendDoubleTappedPostInfo(MainActivity.postsList.get(position).getPostId());
                        }
                    }
            );
            currentImage.setOnScaleChangedListener(
                    new ImageTouchPro.OnScaleActions() {

                        @Override
                        public void scaleChanged(float newScale) {
                            // While the image is zoomed above scale 1, the pager stops swiping so
                            // horizontal drags pan the image; at scale 1 or below, swiping is
                            // enabled again.
                            if (newScale > 1) {
                                mViewPager.setSwipeEnabled(false);
                            } else {
                                mViewPager.setSwipeEnabled(true);
                            }
                        }

                        @Override
                        public void pointerMoved(float[] point, int zoom) {
                            // A zoom of 1 or more marks a drag, hides the panels once through the
                            // shared flag, and sends a drag_end event for every callback that
                            // passes this test.
                            if (zoom >= 1) {
                                dragStarted = true;
                                if (panelShown) {
                                    hidePanel(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
                                    panelShown = false;
                                }
                                sendDragEvent(point, zoom, MainActivity.postsList.get(position).getPostId());
                                Log.d("REAL STUFF", "OVO su point X " + point[0] + "  i ovo je  Y " + point[1] + "   sa zoom " + zoom);
                            }
                        }
                    }
            );

            // Without a user, the profile picture is left as inflated and only an error is logged.
            if (MainActivity.postsList.get(position).getUser() != null) {
                Picasso.with(getApplicationContext()).load(MainActivity.postsList.get(position).getUser().getProfilePictureUrl()).transform(new CircleTransform()).fit()
                        .into(userImage);
            } else {
                Log.e("USER_NULL", "post user is null");
            }

            // A tag id of 0 hides the first action button. Otherwise both action buttons are
            // tinted with the post's colour, which Color.parseColor must be able to read or it
            // throws IllegalArgumentException, and are given its icon text.
            if (MainActivity.postsList.get(position).getTagId() == 0) {
                postReserveChecked.setVisibility(View.GONE);
            } else {
                postReserveChecked.setVisibility(View.VISIBLE);

                postReserveChecked.getBackground().setColorFilter(Color.parseColor(MainActivity.postsList.get(position).getNewPost().getActionButtonColor()), PorterDuff.Mode.SRC_ATOP);
                postReserveChecked.setText(MainActivity.postsList.get(position).getNewPost().getActionButtonIcon());

                postReserveChecked2.getBackground().setColorFilter(Color.parseColor(MainActivity.postsList.get(position).getNewPost().getActionButtonColor()), PorterDuff.Mode.SRC_ATOP);
                postReserveChecked2.setText(MainActivity.postsList.get(position).getNewPost().getActionButtonIcon());
            }

            double likes = MainActivity.postsList.get(position).getLikeCount();
            String likeText;

            // Same formatting as in like, with " Likes" appended afterwards: 7.0 shows "7 Likes"
            // and 7.5 shows "7.5 Likes".
            if (likes == (long) likes) {
                likeText = String.format("%d", (long) likes); //use this so that no decimals show
            } else {
                likeText = String.format("%s", likes); //decimals shown
            }

            likesTitle.setText(likeText + " Likes");
            final Post post = MainActivity.postsList.get(position);
            // Posts without a promotion show their free tags as clickable spans when any exist,
            // with LinkMovementMethod delivering the span clicks, and otherwise show the promotion
            // name. Promoted posts show the name and, when promotionLink is non-empty, open it in
            // the main web view on click.
            if (post.promotion_id == 0) {
                if (post.free_post_tags.length > 0) {
                    SpannableString spannableTags = BralaniaUtil.prepareTags(post, NewImageActivitySwipe.this);
                    postTitle.setText(spannableTags);
                    postTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    postTitle.setClickable(false);
                } else {
                    postTitle.setText(post.promotionName);
                }
            } else {
                postTitle.setText(post.promotionName);
                postTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainActivity.postsList.get(position).promotionLink.length() > 0) {
                            MainActivity.wv.loadUrl(MainActivity.postsList.get(position).promotionLink);
                            finish();
                        }
                    }
                });
            }
            likesTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    likes(MainActivity.postsList.get(position).getPostId());
                }
            });
            postAuthor.setText(MainActivity.postsList.get(position).getAuthorName());
            postAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.setVisibility(View.GONE);
                    MainActivity.timeline_2.setVisibility(View.VISIBLE);
                    // Both timelineUrl and tempTimelineUrl point at the author link, and
                    // tempTimelineUrl is the one loadNextPage reads, so paging continues on the
                    // author's timeline.
                    MainActivity.timelineUrl = MainActivity.postsList.get(position).author_link;
                    MainActivity.tempTimelineUrl = MainActivity.postsList.get(position).author_link;
                    // The author profile page is loaded when it is present and non-empty;
                    // otherwise the author link itself is loaded.
                    if (MainActivity.postsList.get(position).author_profile != null && MainActivity.postsList.get(position).author_profile.length() > 0) {
                        MainActivity.wv.loadUrl(MainActivity.postsList.get(position).author_profile);
                    } else {
                        MainActivity.wv.loadUrl(MainActivity.postsList.get(position).author_link);
                    }
                    finish();
                }
            });

            if (!MainActivity.postsList.get(position).getTagName().equals("")) {
                postBrand.setText(MainActivity.postsList.get(position).getTagName());
            } else {
                postBrand.setText("");
            }

            // Read once when the page is built and captured by the listener below, which the two
            // action buttons and the brand label share.
            final String reserveUrl = MainActivity.postsList.get(position).getNewPost().getActionButtonLink();

            View.OnClickListener buttonOrBrandClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL passes through injectDeviceAndRegId before loading, and the activity
                    // then finishes so the main screen's web view is shown.
                    MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(reserveUrl));
                    MainActivity.timeline_2.setVisibility(View.GONE);
                    Log.d("SWIPE", "postReserveChecked click SHAREPASSIONBAR GONE");
                    Log.d("SWIPE", "load " + MainActivity.injectDeviceAndRegId(reserveUrl));
                    finish();

                }
            };

            postReserveChecked.setOnClickListener(buttonOrBrandClick);
            postReserveChecked2.setOnClickListener(buttonOrBrandClick);
            postBrand.setOnClickListener(buttonOrBrandClick);

            View.OnClickListener shareClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareBoostPost(position);
                }
            };
            postShareButton.setOnClickListener(shareClick);
            postShareButton2.setOnClickListener(shareClick);


            // A like state above 0 shows the active icons and exactly 0 the default icons; any
            // other value leaves the icons as inflated.
            if (MainActivity.postsList.get(position).getLikeByUser() > 0) {
                likeButton.setActiveIcon();
                likeButton2.setActiveIcon();
            }
            if (MainActivity.postsList.get(position).getLikeByUser() == 0) {
                likeButton.setDefaultIcon();
                likeButton2.setDefaultIcon();
            }

            View.OnClickListener likeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are toggled first, and like() receives likeButton's new state,
                    // so the request matches what the user now sees; postTitle serves as the popup
                    // anchor, and likesTitle receives the returned count.
                    likeButton.toggle();
                    likeButton2.toggle();

                    like(likeButton.isLiked(), postTitle, position, likesTitle);
                }
            };
            likeButton.setOnClickListener(likeClick);
            likeButton2.setOnClickListener(likeClick);

            // New pages take on the current panel state without animation, so a page swiped in
            // matches the page left.
            if (panelShown) {
                showPanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            } else {
                hidePanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            }

            // The view is added here and also returned as the key object that isViewFromObject
            // compares by identity.
            container.addView(itemView);
            return itemView;
        }

    }
}
