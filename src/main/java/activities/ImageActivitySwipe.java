/*
 * Full-screen, swipeable viewer over the post list that MainActivity holds as static state. The
 * pager adapter builds one zoomable image page per post, with panels and buttons that either call
 * the like, save, follow, report, delete, download and share helpers or load a URL into
 * MainActivity's web view and close the activity. Viewing is tracked per page through a static
 * session id, an HMAC of post, user and second-resolution time. That id is regenerated on each
 * page selection, after an end event has gone out for the page being left, and zoom, drag and end
 * events are posted with it. Near the last page, loadNextPage fetches more posts into the same
 * shared list and refreshes both the pager and the timeline adapter, while one panelShown flag
 * keeps panel visibility in step across pages.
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
import java.util.ArrayList;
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
import timeline.util.LruBitmapCache;

import utils.GoooSharedPrefs;
import utils.BralaniaUtil;
import utils.MediaUtils;

import views.FontButtonTransition;
import views.FontTextView;

import static activities.MainActivity.ALL_COOKIES;
import static activities.MainActivity.baseUrl;
import static activities.MainActivity.postsList;
import static activities.MainActivity.tempTimelineUrl;
import static activities.MainActivity.timelineAdapter;
import static activities.MainActivity.timelineUrl;
import static activities.MainActivity.userId;

/**
 * Every page, listener and network callback in this activity reads the static postsList by adapter
 * position, and the listeners keep the position they were built with. Appends from loadNextPage
 * and removals from delete are therefore followed by notifyDataSetChanged on the pager adapter,
 * which rebuilds every page so the positions match the list again.
 */
public class ImageActivitySwipe extends Activity {

    /**
     * Seeded from MainActivity.lastPage in onCreate and incremented by loadNextPage on each fetch;
     * the page number actually sent to the server is computed from the size of postsList, not from
     * this counter.
     */
    private long currentPage;
    private Post singlePost;
    BigImageLoader imageLoader;
    private String currentTime;

    ImageLoader.ImageCache imageCache;
    Handler currentHandler;
    /**
     * Custom pager whose swiping the scale listener in instantiateItem switches off while the
     * current image is zoomed past scale 1, so panning a zoomed photo doesn't turn the page.
     */
    MySwipePager mViewPager;
    SlideShowPagerAdapter mSlideShowPagerAdapter;
    /**
     * One builder shared by the more button of every page; each click sets the title again and
     * replaces the items with the list built for that page's post before showing the dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * Index whose viewing session is still open; onPageSelected sends the end event for this index
     * before overwriting it with the new position.
     */
    private int previousItemPosition; //safe know where we are in swipe pager

    /**
     * Guard that keeps loadNextPage from queuing a second timeline request while one is pending;
     * the response callback clears it on success or on a parse failure, and the error callback
     * clears it on a network failure.
     */
    private boolean nextPageLoading = false;

    private int sdk;

    /**
     * Static, so it is shared by all instances. Every tracking request copies it into its JSON
     * body when that request is built, so an event carries whichever session id was created most
     * recently.
     */
    private static String session_id = "";
    private String secretSession;
    /**
     * One flag for all pages rather than one per page: pages built later by instantiateItem and
     * the neighbour updated by toogleNextItem take their panel visibility from it, so swiping
     * keeps the panels shown or hidden as the user left them.
     */
    private boolean panelShown = true;

    /**
     * Set true by the pointer-moved callback when a drag on a zoomed image is reported, and reset
     * to false on every page selection.
     */
    private boolean dragStarted = false;

    private boolean popupShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_swipe_activity);

        // The title is also set again on every more-button click, since the builder is reused
        // across pages.
        builder = new AlertDialog.Builder(ImageActivitySwipe.this);
        builder.setTitle("Choose action:");
        sdk = Build.VERSION.SDK_INT;
        singlePost = new Post();

        // Without extras, singlePost stays a freshly constructed Post. With extras, the serialized
        // post is used, but its title and big image URL are replaced by the separate "title" and
        // "bigImageUrl" extras.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            singlePost = (Post) extras.getSerializable("postObject");
            singlePost.setTitle(extras.getString("title"));
            singlePost.setBigImageUrl(extras.getString("bigImageUrl"));
        }
        Log.d("ALEX", "current page: " + MainActivity.lastPage);
        // Copied from MainActivity's static page counter so that loadNextPage continues numbering
        // from where the timeline left off.
        currentPage = MainActivity.lastPage;
        mViewPager = (MySwipePager) findViewById(R.id.pager);
        mSlideShowPagerAdapter = new SlideShowPagerAdapter(this);
        mViewPager.setAdapter(mSlideShowPagerAdapter);
        // Opens the pager on the tapped post's index in the shared list. If the post isn't found,
        // getCurrentPosition returns 0 and the first post is shown instead.
        mViewPager.setCurrentItem(getCurrentPosition(singlePost));
        // Recorded so that the first page change closes the session of the post the activity
        // opened on.
        previousItemPosition = getCurrentPosition(singlePost);
        // Starts the session for the opening page. The page-change listener is attached only
        // below, so the initial setCurrentItem never reaches onPageSelected and this call is the
        // opening page's only session start.
        clearSessionId(singlePost.getPostId());
        imageCache = new LruBitmapCache();
        imageLoader = new BigImageLoader(Volley.newRequestQueue(this), imageCache);
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        currentTime = sdfDate.format(cal.getTime());
        // Order inside onPageSelected matters: the end event must go out while session_id still
        // holds the old page's session, and only then is a new id created for the newly selected
        // post.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // This method will be invoked when a new page becomes
            // selected.
            @Override
            public void onPageSelected(int position) {
                    // Sent for previousItemPosition, the page being left, using the still-current
                    // static session_id; swapping this with the clearSessionId call below would
                    // tag the end event with the new page's session.
                    sendEndEvent(postsList.get(previousItemPosition).getPostId());

                dragStarted = false;
                clearSessionId(postsList.get(position).getPostId());
                previousItemPosition = position;
                Log.d("ALEX", "current item:" + position + " of " + mSlideShowPagerAdapter.getCount());
                // Prefetch threshold: with 20 posts, selecting index 18 or 19 satisfies 18 >= 20 -
                // 2 and calls loadNextPage; repeated calls are absorbed by the nextPageLoading
                // guard.
                if (position >= mSlideShowPagerAdapter.getCount() - 2) {
                    Log.d("ALEX", "two before end load more");
                    loadNextPage();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Not implemented.
            }
        });

        // The info popup is rationed by a counter kept in shared preferences: with stored values
        // 0, 1 and 2 it is shown and the counter rises to 1, 2 and 3; from 3 on it is never shown
        // again.
        int numberOfOccurrences = GoooSharedPrefs.getPreferences().getNumberOfDisplays();

        if (numberOfOccurrences < 3) {
            GoooSharedPrefs.getPreferences().setNumberOfDisplays(++numberOfOccurrences);
            // Posted with a 700 ms delay on a new main-looper Handler rather than currentHandler,
            // so the removeCallbacksAndMessages call in onPause does not cancel this popup.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Anchored on the pager view and filled from the image_info_last string
                    // resource with the author name of the opening post, not of whatever page is
                    // showing when it appears.
                    PopupDialog.showPopup(ImageActivitySwipe.this.getApplicationContext(), mViewPager,
                            String.format(getResources().getString(R.string.image_info_last), singlePost.getAuthorName()));
                }
            }, 700);
        }
    }

    /**
     * Each page selection starts a fresh session: the previous static session_id is simply
     * overwritten by createSessionId.
     */
    private void clearSessionId(long postId) {
        //start a new session for the selected post
        createSessionId(postId);
    }

    /**
     * Computes an HMAC-SHA256 of data under key and returns it as lowercase hex. The 32-byte MAC
     * therefore becomes a 64-character string. Any encoding, key or algorithm failure is printed
     * and null is returned instead.
     */
    public static String createHash(String data, String key) {
        String result = null;

        final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

        try {

            // The key is encoded as UTF-8 while the data below is encoded as ASCII; characters
            // outside ASCII in data are replaced by the platform's substitute byte before hashing.
            SecretKeySpec signingKey =
                    new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA256_ALGORITHM);

            Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(data.getBytes("ASCII"));

            // Convert raw bytes to Hex
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked to 0..255 and padded to two hex digits. For example, byte 0x0A
            // gives "a", which is padded to "0a", and byte -1 masks to 255 and gives "ff". Without
            // the padding, different MACs could produce the same string.
            for (int i = 0; i < rawHmac.length; i++) {
                String hex = Integer.toHexString(0xFF & rawHmac[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only when one of the three caught exceptions occurred; callers such as
        // createSessionId store that null as the session id without checking.
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
            // Closes the session of the page visible at teardown. Any exception, for example from
            // an empty list or an index beyond its end after a deletion, is swallowed so that
            // destruction continues.
            try {
                sendEndEvent(postsList.get(mViewPager.getCurrentItem()).getPostId());
            } catch (Exception e) {

            }
        // Refreshes the main timeline list, which shares postsList with this pager, so likes,
        // saves, deletions and appended pages made here show up there.
        if(timelineAdapter!=null){
            timelineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * this function is for gathering information about time spent on looking.
     * Session id is an HMAC of post id, user id and the current date and time.
     */
    public static String createSessionId(long postId) {

        // The timestamp has one-second resolution, so two sessions for the same post and user
        // created within the same second get identical ids.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String currentTime = sdfDate.format(cal.getTime());

        // The post id, user id and formatted time are combined into the data string and hashed
        // with a fixed key; the result is stored in the static field before being returned, so
        // later tracking requests pick it up.
        session_id = createHash(postId + userId + currentTime, "HASH_KEY_PLACEHOLDER");
        return session_id;
    }

    // Picasso holds a target only weakly: this keeps the download's target alive until it has run
    private Target downloadTarget;

    /**
     * Fetches the image at url through Picasso and, once the bitmap arrives on the main thread,
     * writes it as a JPEG in a background thread and registers it with the gallery. Load failures
     * are ignored, so nothing is saved or shown in that case.
     */
    private void download(String url) {

        Target t = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // May be null when the output folder can't be created; in that case the bitmap is
                // dropped without a message.
                final File pictureFile = getOutPutFile();
                // A one-element array lets the anonymous Runnable assign the stream while the
                // local reference itself stays effectively final, so the finally block can close
                // whatever was opened.
                final FileOutputStream[] out = {null};
                if (pictureFile != null) {
                    //start new thread to save bitmap in background
                    Thread thread = new Thread(new Runnable() {
                        // Runs off the main thread because compressing a full-size bitmap and
                        // writing it to storage would otherwise block the UI.
                        @Override
                        public void run() {
                            try {
                                out[0] = new FileOutputStream(pictureFile);
                                // Quality 100 is the highest JPEG quality, so the saved file can
                                // be much larger than the downloaded original.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out[0]);
                                // add to gallery
                                MediaUtils.addImageToGallery(pictureFile.getAbsolutePath(), ImageActivitySwipe.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is closed in finally so that a failure in compress or
                                // in the gallery call doesn't leave the file handle open; a
                                // failure while closing is only printed.
                                try {
                                    if (out[0] != null) {
                                        out[0].close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    thread.start();

                    // Shown on the main thread right after the writer thread starts, without
                    // waiting for it to finish.
                    Toast.makeText(ImageActivitySwipe.this, "File saved.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };


        // Stored in a field because Picasso keeps only a weak reference to the target; a
        // local-only target could be collected before onBitmapLoaded runs.
        downloadTarget = t;
        Picasso.with(this).load(url).into(t);
    }

    /**
     * Builds the destination file in a fixed subfolder at the root of external storage, creating
     * the folder when it is missing. Returns null only when the folder is absent and mkdirs fails;
     * the file itself is not created here.
     */
    private File getOutPutFile() {
        String fileName = createName();
        File file = null;
        String outputFilePath = Environment.getExternalStorageDirectory().getPath() + "/FashionFeed";//sub folder in where to save picture

        File folder = new File(outputFilePath);

        // Both branches build the same path; the only difference is that a missing folder must
        // first be created successfully.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.d("Failed", " bedak to create dir");
            } else {
                file = new File(folder.getPath() + File.separator + fileName);
            }
        } else {
            file = new File(folder.getPath() + File.separator + fileName);
        }
        return file;
    }

    /**
     * Names are IMG_ followed by a yyyyMMdd_HHmmss stamp and .jpg. Two downloads within the same
     * second produce the same name, and the second write replaces the first file.
     */
    private String createName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());   // get currenttime for unique picturename
        return "IMG_" + timeStamp + ".jpg";  // the name of the file
    }


    /**
     * Reports one drag position on a zoomed image as a "drag_end" tracking event. It is called for
     * every pointer move the image view reports, so a single drag can queue many requests. Nothing
     * is sent while userId is null.
     */
    private void sendDragEvent(float[] point, int zoom, final long post_id) {
        if (userId != null) {
            JSONObject params = new JSONObject();
            Log.d("EVENT ZA SLANJE", "Taaaap double draaag  " + session_id);
            try {
                params.put("user_id", userId);
                params.put("post_id", post_id);
                params.put("zoom_level", zoom);
                params.put("session_id", session_id);
                // The x_pos and y_pos values come straight from the image view's point array;
                // JSONObject rejects NaN or infinite doubles, which would land in the catch below
                // and send the params without them.
                params.put("x_pos", point[0]);
                params.put("y_pos", point[1]);
                params.put("action_type", "drag_end");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The tracking endpoint is the same for zoom, drag and end events; only action_type
            // and the extra fields tell them apart. Responses and errors are only logged.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.fashionfeed.example/wrapper/api/timeline/track-photo-view", params,
                    new Response.Listener<JSONObject>() {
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
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Adds MainActivity's cookie string so the server sees the same logged-in
                    // session as the app's web view.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", ALL_COOKIES);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }


    /**
     * Sends a "zoom" tracking event for the post, tagged with the current static session id; it is
     * triggered by the image view's double-tap listener and skipped while userId is null.
     */
    private void sendDoubleTappedPostInfo(final long id) {
        //tracks that a post was double tapped to zoom in
        if (userId != null) {
            JSONObject params = new JSONObject();
            Log.d("EVENT ZA SLANJE", "Taaaap double " + id + "  " + session_id);
            try {
                params.put("user_id", userId);
                params.put("post_id", id);
                params.put("action_type", "zoom");
                params.put("session_id", session_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.fashionfeed.example/wrapper/api/timeline/track-photo-view", params,
                    new Response.Listener<JSONObject>() {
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
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", ALL_COOKIES);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Sends the "end" event that closes a viewing session. It is called from onPageSelected for
     * the page being left and from onDestroy for the last visible page, and it always uses
     * whatever session_id holds at that moment.
     */
    private void sendEndEvent(final long id) {
        Log.d("DOUBLE TAP END", "Taaaap " + id);
        if(userId!=null) {
            JSONObject params = new JSONObject();
            Log.d("EVENT ZA SLANJE", "Taaaap end event " + id + "  " + session_id);
            try {
                params.put("user_id", userId);
                params.put("post_id", id);
                params.put("action_type", "end");
                params.put("session_id", session_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.fashionfeed.example/wrapper/api/timeline/track-photo-view", params,
                    new Response.Listener<JSONObject>() {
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
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", ALL_COOKIES);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /*
       Find current post in global list object and set current view
       to position of post.
     */
    private int getCurrentPosition(Post p) {
        // Defaults to 0, so a post that isn't in the list, or any exception such as a null list,
        // opens the pager at the first item.
        int result = 0;
        try {
            for (int i = 0; i < postsList.size(); i++) {
                // The first match wins, so with duplicate ids the earliest occurrence is chosen.
                if (postsList.get(i).getPostId() == p.getPostId()) {
                    result = i;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Pager adapter with one page per entry of the static postsList. Each page is inflated from
     * image_item, and its views, listeners and panel state are bound in instantiateItem.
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
            // Reads the live shared list, so posts appended by loadNextPage or removed by delete
            // change the count as soon as notifyDataSetChanged is called.
            return postsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged. Listeners that captured an old position are thereby replaced
            // after a deletion or an append.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Casts the page object to FrameLayout, and destroyItem does the same, so the root of
            // image_item must stay a FrameLayout or these casts throw ClassCastException.
            return view == ((FrameLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View itemView = mLayoutInflater.inflate(R.layout.image_item, container, false);
            // A new Handler replaces the previous one every time a page is built; onPause only
            // clears the one created last.
            currentHandler = new Handler();

            // The two detail panels, top and bottom, slide away when hidden; the two reserve
            // layouts are the compact bars shown in their place.
            final RelativeLayout currentTopPanel = (RelativeLayout) itemView.findViewById(R.id.ii_top_panel);
            final RelativeLayout currentReserveButtonLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_panel_low_layout);
            final LinearLayout currentBottomPanel = (LinearLayout) itemView.findViewById(R.id.bottom_panel_detail_layout);
            final RelativeLayout reserveTopLayout = (RelativeLayout) itemView.findViewById(R.id.top_second_menu);

            final TextView postTitle = (TextView) itemView.findViewById(R.id.ii_post_title);
            final TextView postAuthor = (TextView) itemView.findViewById(R.id.ii_post_author);
            final TextView postBrand = (TextView) itemView.findViewById(R.id.ii_post_brand);
            final TextView looks_link = (TextView) itemView.findViewById(R.id.ii_post_looks_link);
            final TextView likes_link = (TextView) itemView.findViewById(R.id.ii_post_likes_link);
            final TextView boost_link = (TextView) itemView.findViewById(R.id.ii_post_boost_link);
            final TextView send_link = (TextView) itemView.findViewById(R.id.ii_post_send_link);
            final TextView message_link = (TextView) itemView.findViewById(R.id.ii_post_message_link);
            final FontTextView postReserveChecked = (FontTextView) itemView.findViewById(R.id.ii_post_reserve);
            final FontTextView postReserveChecked2 = (FontTextView) itemView.findViewById(R.id.ii_post_reserve2);

            final FontButtonTransition transition = (FontButtonTransition) itemView.findViewById(R.id.image_like_button2);
            final TextView currentPostLikeCount = (TextView) itemView.findViewById(R.id.like_count);
            final TextView currentPostLooksCount = (TextView) itemView.findViewById(R.id.look_count);

            final FontTextView postMoreButton = (FontTextView) itemView.findViewById(R.id.ii_post_more_button);
            final FontButtonTransition currentPostLikeButtonUnpressed = (FontButtonTransition) itemView.findViewById(R.id.ii_post_like_button_unpressed);
            final FontButtonTransition postLikeStandAlone = (FontButtonTransition) itemView.findViewById(R.id.image_like_button2);
            final ImageView postShareButton = (ImageView) itemView.findViewById(R.id.ii_post_share_button);
            final ImageView postSendButton = (ImageView) itemView.findViewById(R.id.ii_post_send_button);
            final ImageView postMessageButton = (ImageView) itemView.findViewById(R.id.ii_post_message_button);
            final ImageView postLooksButton = (ImageView) itemView.findViewById(R.id.ii_post_looks_button);
            final ImageView close = (ImageView) itemView.findViewById(R.id.close);
            final ImageView close2 = (ImageView) itemView.findViewById(R.id.close2);

            // Both close icons end the activity the same way, which runs onDestroy and so sends
            // the final end event.
            close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageActivitySwipe.this.finish();
                }
            });

            // Like state comes from the post's likeByUser value: above 0 shows the active icon and
            // exactly 0 the default one; any other value leaves the icon as inflated.
            if (postsList.get(position).getLikeByUser() > 0) {
                currentPostLikeButtonUnpressed.setActiveIcon();
                postLikeStandAlone.setActiveIcon();
            }
            if (postsList.get(position).getLikeByUser() == 0) {
                currentPostLikeButtonUnpressed.setDefaultIcon();
                postLikeStandAlone.setDefaultIcon();
            }

            // The two like buttons are toggled together so they always show the same state. The
            // new state of the clicked button decides whether like() calls the like or the unlike
            // endpoint, and the count text is updated only when the response arrives.
            currentPostLikeButtonUnpressed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPostLikeButtonUnpressed.toggle();
                    postLikeStandAlone.toggle();

                    if (currentPostLikeButtonUnpressed.isLiked())
                        like(true, postTitle, position, currentPostLikeCount);
                    else
                        like(false, postTitle, position, currentPostLikeCount);
                }
            });

            postLikeStandAlone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPostLikeButtonUnpressed.toggle();
                    postLikeStandAlone.toggle();

                    if (postLikeStandAlone.isLiked())
                        like(true, postTitle, position, currentPostLikeCount);
                    else
                        like(false, postTitle, position, currentPostLikeCount);
                }
            });

            // Picasso loads the big image with a 650 ms fade and shows a placeholder until it
            // arrives; the page does not wait for the load.
            final ImageTouchPro currentImage = (ImageTouchPro) itemView.findViewById(R.id.ii_image);
            Picasso
                    .with(getApplicationContext())
                    .load(postsList.get(position).getBigImageUrl())
                    .fade(650)
                    .placeholder(R.drawable.placeholder_post_timeline)
                    .into(currentImage);

            // Starts the image fitted to the screen, so scale 1 means the whole photo is visible
            // and anything above 1 is a zoom.
            currentImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // A confirmed single tap toggles the panels with animation and then syncs the
            // neighbouring page through tooglePanel.
            currentImage.setSingleTapListener(new it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    tooglePanel(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
                }
            });

            currentImage.setDoubleTapListener(new it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                @Override
                public void onDoubleTap() {
                    sendDoubleTappedPostInfo(postsList.get(position).getPostId());
                }
            });

            // scaleChanged switches pager swiping off above scale 1 and back on at or below 1, so
            // horizontal drags on a zoomed image pan it instead of changing page.
            currentImage.setOnScaleChangedListener(new ImageTouchPro.OnScaleActions() {
                @Override
                public void scaleChanged(float scale) {
                    if (scale > 1) {
                        mViewPager.setSwipeEnabled(false);
                    } else {
                        mViewPager.setSwipeEnabled(true);
                    }
                }

                @Override
                public void pointerMoved(float[] point, int zoomLevel) {
                    // At zoom level 1 or more, the first reported move hides the panels once,
                    // through the shared panelShown flag, and every move sends a drag tracking
                    // event with the point and zoom level.
                    if (zoomLevel >= 1) {
                        dragStarted = true;
                        if (panelShown) {
                            hidePanel(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
                            panelShown = false;
                        }
                        sendDragEvent(point, zoomLevel, postsList.get(position).getPostId());
                        Log.d("REAL STUFF", "OVO su point X " + point[0] + "  i ovo je  Y " + point[1] + "   sa zoom " + zoomLevel);
                    }
                }
            });

            // The send and message actions appear only when the post has a non-empty URL for them;
            // both the icon and its text label follow the same rule.
            if (postsList.get(position).send_private_post_url != null && postsList.get(position).send_private_post_url.length() > 0) {
                postSendButton.setVisibility(View.VISIBLE);
                send_link.setVisibility(View.VISIBLE);
            } else {
                postSendButton.setVisibility(View.GONE);
                send_link.setVisibility(View.GONE);
            }

            // One listener serves both the icon and the label. It loads the post's private-send
            // URL into MainActivity's web view and closes this activity so that view is visible.
            View.OnClickListener sendLoad = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.loadUrl(postsList.get(position).send_private_post_url);
                    finish();
                }
            };
            postSendButton.setOnClickListener(sendLoad);
            send_link.setOnClickListener(sendLoad);

            if (postsList.get(position).send_message_url != null && postsList.get(position).send_message_url.length() > 0) {
                postMessageButton.setVisibility(View.VISIBLE);
                message_link.setVisibility(View.VISIBLE);
            } else {
                postMessageButton.setVisibility(View.GONE);
                message_link.setVisibility(View.GONE);
            }

            View.OnClickListener messageLoad = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.loadUrl(postsList.get(position).send_message_url);
                    finish();
                }
            };

            postMessageButton.setOnClickListener(messageLoad);
            message_link.setOnClickListener(messageLoad);

            // A tag id of 0 shows the second reserve button and any other id the first. Whichever
            // is shown gets its background tinted with the post's reserve_button_color, using
            // SRC_ATOP so the drawable's shape is kept.
            if (postsList.get(position).getTagId() == 0) {
                postReserveChecked.setVisibility(View.GONE);
                postReserveChecked2.setVisibility(View.VISIBLE);
                postReserveChecked2.getBackground().setColorFilter(postsList.get(position).reserve_button_color, PorterDuff.Mode.SRC_ATOP);
            } else {
                postReserveChecked.setVisibility(View.VISIBLE);
                postReserveChecked.getBackground().setColorFilter(postsList.get(position).reserve_button_color, PorterDuff.Mode.SRC_ATOP);
                postReserveChecked2.setVisibility(View.GONE);
            }

            // Like counts are doubles, so whole values are printed without decimals: 3.0 becomes
            // "3" while 2.5 stays "2.5".
            double dCount = postsList.get(position).getLikeCount();
            String sLikeCount = dCount == (long) dCount ?
                    String.format("%d", (long) dCount) : String.format("%s", dCount);

            currentPostLikeCount.setText(sLikeCount);
            currentPostLooksCount.setText(String.valueOf(postsList.get(position).look_count));


            Post post = postsList.get(position);
            //check if there is some promotion
            //check if there is some hashtag
            //image title

            if (post.promotion_id != 0) {
                // For a promoted post, the title shows the promotion name, and a click opens
                // promotionLink in the web view only when that link is non-empty.
                postTitle.setText(post.promotionName);
                postTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (postsList.get(position).promotionLink.length() > 0) {
                            MainActivity.wv.loadUrl(postsList.get(position).promotionLink);
                            finish();
                        }
                    }
                });
            } else {
                // Without a promotion, free tags are turned into a SpannableString by the
                // prepareTags utility; LinkMovementMethod lets taps on its clickable spans be
                // handled, so the tags act as links.
                if (post.free_post_tags.length > 0) {
                    SpannableString spannableTags = BralaniaUtil.prepareTags(post, ImageActivitySwipe.this);
                    postTitle.setText(spannableTags);
                    postTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    postTitle.setClickable(false);

                } else {
                    // With neither a promotion nor free tags, the title still falls back to
                    // promotionName.
                    postTitle.setText(post.promotionName);
                }
            }
            //our likes button text - click event
            likes_link.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageActivitySwipe.this.likes(postsList.get(position).getPostId());
                        }
                    });
            //our looks button text - click event
            looks_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.loadUrl("http://www.fashionfeed.example/wrapper/post/" + postsList.get(position).getPostId() + "/looks");
                    finish();
                }
            });

            //looks button icon - click event
            postLooksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.loadUrl("http://www.fashionfeed.example/wrapper/post/" + postsList.get(position).getPostId() + "/looks");
                    finish();
                }
            });
            //boost button text - click event
            boost_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareBoostPost(position);
                }
            });


            // A click on the author switches MainActivity from its web view to timeline_2 and
            // points both timeline URLs at the author's link, so a later loadNextPage pages
            // through that author's timeline. The profile URL is loaded when present, otherwise
            // the author link.
            postAuthor.setText("by " + postsList.get(position).getAuthorName());
            postAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.setVisibility(View.GONE);
                    MainActivity.timeline_2.setVisibility(View.VISIBLE);
                    timelineUrl = postsList.get(position).author_link;
                    tempTimelineUrl = postsList.get(position).author_link;

                    if (postsList.get(position).author_profile != null && postsList.get(position).author_profile.length() > 0) {
                        MainActivity.wv.loadUrl(postsList.get(position).author_profile);
                    } else {
                        MainActivity.wv.loadUrl(postsList.get(position).author_link);
                    }
                    finish();
                }
            });

            //set tag title
            if (!postsList.get(position).getTagName().equals("")) {
                // An empty tag name clears the brand text.
                postBrand.setText(postsList.get(position).getTagName());
            } else {
                postBrand.setText("");
            }

            postMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu is built from the post's state each time it opens. Follow or
                    // unfollow for the author appears only when the author is not the current
                    // user, and the brand item only when the tag name isn't blank. Download is
                    // always offered, and report only when the post hasn't been reported yet.
                    builder.setTitle("Choose action:");

                    List<String> items = new ArrayList<String>();
                    final Post post = postsList.get(position);

                    if (post.getFollowAuthor() > 0 && !post.getAuthorId().equals(userId)) {
                        items.add("Unfollow " + post.getAuthorName());
                    } else if (!post.getAuthorId().equals(userId)) {
                        items.add("Follow " + post.getAuthorName());
                    }

                    if (post.getFollowBrand() > 0 && !"".equals(post.getTagName().trim())) {
                        items.add("Unfollow " + post.getTagName());
                    } else if (!"".equals(post.getTagName().trim())) {
                        items.add("Follow " + post.getTagName());
                    }

                    items.add("Download photo");

                    if (post.getSaved() == 1) {
                        items.add("Unsave post");
                    } else {
                        items.add("Save post");
                    }

                    //if post can be reported, show this option
                    if (post.getReportedByUser() != 1) {
                        items.add("Report post");
                    }

                    if (!"".equals(post.delete_post_url.trim())) {
                        items.add("Delete post");
                    }

                    // The chosen item is matched back by its text, so the labels built above and
                    // the strings tested in the click handler must stay identical.
                    final CharSequence[] dialog_items = items.toArray(new String[items.size()]);
                    builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("ALEX", "selected option:" + which);
                            String command = (String) dialog_items[which];
                            if (command.equals("Likes")) {
                                ImageActivitySwipe.this.likes(post.getPostId());
                            }

                            // Each action updates the local Post flag first and then calls the
                            // server; the flag is not rolled back if the request fails.
                            if (command.equals("Save post")) {
                                post.setSaved(1);
                                ImageActivitySwipe.this.save(true, post.getPostId());
                            }
                            if (command.equals("Unsave post")) {
                                post.setSaved(0);
                                ImageActivitySwipe.this.save(false, post.getPostId());
                            }

                            if (command.equals("Follow " + post.getTagName())) {
                                post.setFollowBrand(1);
                                ImageActivitySwipe.this.followBrand(true, post.getPostId(), post.getTagName());
                            }

                            if (command.equals("Unfollow " + post.getTagName())) {
                                post.setFollowBrand(0);
                                ImageActivitySwipe.this.followBrand(false, post.getPostId(), post.getTagName());
                            }

                            if (command.equals("Follow " + post.getAuthorName())) {
                                post.setFollowAuthor(1);
                                // The author id is parsed with Long.valueOf, which throws
                                // NumberFormatException for a non-numeric id; the resulting number
                                // goes into the follow URL path.
                                ImageActivitySwipe.this.follow(true, Long.valueOf(post.getAuthorId()), post.getAuthorName());
                            }

                            if (command.equals("Unfollow " + post.getAuthorName())) {
                                post.setFollowAuthor(0);
                                ImageActivitySwipe.this.follow(false, Long.valueOf(post.getAuthorId()), post.getAuthorName());
                            }

                            if (command.equals("Delete post")) {
                                // Deletion asks for confirmation first; the post leaves the list
                                // only after the server answers "ok".
                                ImageActivitySwipe.this.delete(post.getPostId(), position);
                            }

                            if (command.equals("Report post")) {
                                post.setReportedByUser(1);
                                ImageActivitySwipe.this.report(post.getPostId());
                            }

                            // Saves the post's big image, not the image currently drawn in the
                            // view.
                            if (command.equals("Download photo")) {
                                download(post.getBigImageUrl());
                            }

                        }
                    });
                    builder.show();
                }
            });

            // Read once when the page is built; both the first reserve button and the brand label
            // open this same URL through MainActivity.injectDeviceAndRegId.
            final String reserveUrl = postsList.get(position).getReserveLink();
            postReserveChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(reserveUrl));
                    MainActivity.timeline_2.setVisibility(View.GONE);
                    Log.d("ALEX", "postReserveChecked click SHAREPASSIONBAR GONE");
                    Log.d("ALEX", "load " + MainActivity.injectDeviceAndRegId(reserveUrl));
                    finish();
                }
            });
            postReserveChecked2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The free-post button first records a "free-post-click" action for the user
                    // and post, then opens the tag link. The tracking request is queued before
                    // navigation, so it is sent even though the activity finishes.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_id", userId);
                        params.put("post_id", postsList.get(position).getPostId());
                        params.put("action", "free-post-click");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.fashionfeed.example/wrapper/user-click-action", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("IMAGE_ACT", "LUPICA success sending share info");
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("IMAGE_ACT", "LUPICA fail sending share info");
                            Log.e("IMAGE_ACT", String.valueOf(error.getMessage()));
                        }
                    }) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Cookie", ALL_COOKIES);
                            return headers;
                        }
                    };

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonRequest);

                    // With an empty tag link, only the click is tracked; the activity stays open
                    // and nothing is loaded.
                    String urlTag = postsList.get(position).tag_link;
                    if (!urlTag.equals("")) {
                        MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(urlTag));
                        MainActivity.timeline_2.setVisibility(View.GONE);
                        Log.d("ALEX", "postReserveChecked click SHAREPASSIONBAR GONE");
                        Log.d("ALEX", "load " + MainActivity.injectDeviceAndRegId(urlTag));
                        finish();
                    }
                }
            });
            postBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(reserveUrl));
                    MainActivity.timeline_2.setVisibility(View.GONE);
                    Log.d("ALEX", "postReserveChecked2 click SHAREPASSIONBAR GONE");
                    Log.d("ALEX", "load " + MainActivity.injectDeviceAndRegId(reserveUrl));
                    finish();
                }
            });
            postShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareBoostPost(position);
                }
            });

            // A freshly built page takes the shared panel state without animation, so rebuilt or
            // newly swiped-in pages match what the user last chose.
            if (panelShown) {
                showPanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            } else {
                hidePanelInstant(currentTopPanel, currentBottomPanel, currentReserveButtonLayout, reserveTopLayout);
            }

            ((ViewPager) container).addView(itemView);

            // The same inflated view serves as the page key, which is why isViewFromObject can
            // compare by identity.
            return itemView;
        }

        /**
         * Removes exactly the view that instantiateItem added; the FrameLayout cast relies on the
         * same root-type rule as isViewFromObject.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((FrameLayout) object);
        }
    }

    /**
     * Slides both detail panels back to translation 0 over 500 ms and fades the reserve bars to
     * alpha 0 over 400 ms. The reserve bars stay VISIBLE but transparent; only hidePanel or the
     * instant variants change their visibility.
     */
    @SuppressLint("NewApi")
    private void showPanel(final View topPanel, final View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        ObjectAnimator animYBottom = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0);
        animYBottom.setDuration(500);
        animYBottom.start();

        ObjectAnimator animYTop = ObjectAnimator.ofFloat(topPanel, "translationY", 0);
        animYTop.setDuration(500);
        animYTop.start();

        // With a single float argument, the animation starts from the view's current alpha, so
        // repeated toggles don't jump.
        ObjectAnimator animAlphaReserveButton = ObjectAnimator.ofFloat(reserveButtonLayout, "alpha", 0);
        animAlphaReserveButton.setDuration(400);
        animAlphaReserveButton.start();

        ObjectAnimator animAlphaReserveTop = ObjectAnimator.ofFloat(reserveTopLayout, "alpha", 0);
        animAlphaReserveTop.setDuration(400);
        animAlphaReserveTop.start();

        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        Log.d("ALEX", "showPanel()");
    }

    /**
     * Instant variant used when pages are built or synced: no animation, just detail panels
     * VISIBLE and reserve bars GONE.
     */
    @SuppressLint("NewApi")
    private void showPanelInstant(final View topPanel, final View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {

        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        reserveButtonLayout.setVisibility(View.GONE);
        reserveTopLayout.setVisibility(View.GONE);
        Log.d("ALEX", "showPanel()");
    }


    /**
     * Slides the bottom panel down by its own height and the top panel up by its own height over
     * 500 ms, while the reserve bars fade from 0 to 1 over 600 ms.
     */
    @SuppressLint("NewApi")
    private void hidePanel(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {

        // The offsets use the panels' measured heights, so on a view that hasn't been laid out yet
        // getHeight is 0 and the panel stays in place.
        ObjectAnimator hideBottomPanel = ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanel.getHeight());
        hideBottomPanel.setDuration(500);
        hideBottomPanel.start();

        ObjectAnimator hideTopPanel = ObjectAnimator.ofFloat(topPanel, "translationY", -topPanel.getHeight());
        hideTopPanel.setDuration(500);
        hideTopPanel.start();

        ObjectAnimator animReserveButton = ObjectAnimator.ofFloat(reserveButtonLayout, "alpha", 0, 1);
        animReserveButton.setDuration(600);
        animReserveButton.start();

        ObjectAnimator animReserveTop = ObjectAnimator.ofFloat(reserveTopLayout, "alpha", 0, 1);
        animReserveTop.setDuration(600);
        animReserveTop.start();

        // Visibility is set right after start() so the fade-in, which begins at alpha 0, is what
        // the user sees instead of a sudden bar.
        reserveTopLayout.setVisibility(View.VISIBLE);
        reserveButtonLayout.setVisibility(View.VISIBLE);
        Log.d("ALEX", "hidePanel()");
    }

    /**
     * Instant hide: detail panels GONE and reserve bars VISIBLE, with no animation. Translation is
     * not reset, so a later animated show starts from wherever an earlier animation left the
     * panels.
     */
    @SuppressLint("NewApi")
    private void hidePanelInstant(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {

        Log.d("GDE SI", bottomPanel.getTop() + "  " + reserveButtonLayout.getTop());
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);

        reserveButtonLayout.setVisibility(View.VISIBLE);
        reserveTopLayout.setVisibility(View.VISIBLE);
        Log.d("ALEX", "hidePanel()");
    }

    /**
     * Flips the shared panelShown flag before animating, so pages built during the animation
     * already use the new state. The neighbour is then synced instantly, since it can't be seen
     * animating.
     */
    private void tooglePanel(View topPanel, View bottomPanel, View reserveButtonLayout, View reserveTopLayout) {
        Log.d("ALEX", "tooglePanel()");
        if (panelShown) {
            //hide panel for show animation
            panelShown = false;
            hidePanel(topPanel, bottomPanel, reserveButtonLayout, reserveTopLayout);
        } else {
            panelShown = true;
            showPanel(topPanel, bottomPanel, reserveButtonLayout, reserveTopLayout);
        }
        toogleNextItem(panelShown);
    }

    /*
        Update next item in viewpager to be in sync with
        current item scroll view. We're doing this because
        two item are loaded at same time but we don't know
        which one is displayed
     */
    private void toogleNextItem(boolean panelShown) {
        // Looks up the pager child one index past the current item and, only when that index is
        // below the child count, applies the panel state to it without animation.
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

    /*
        Update previous item in viewpager to be in sync with
        current item scroll view. We're doing this because
        two item are loaded at same time but we don't know
        which one is displayed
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
     * Sends a GET to the like or unlike endpoint of the post at position. Only after the reply
     * does it store the returned count and the like flag in the shared list and redraw the count
     * text. Network errors are ignored, so the buttons keep the state they were toggled to.
     */
    private void like(boolean like, final View parent, final int position, final TextView likesView) {
        String url;
        if (like) {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + postsList.get(position).getPostId() + "/like";
        } else {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + postsList.get(position).getPostId() + "/unlike";
        }
        Log.d("ALEX", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //"action":"like","msg":"ok","like_count":3
                        Log.d("ALEX", "LIKE response: " + response);
                        try {
                            String msg = response.getString("msg");
                            //like can be also 0.5, not just int!!!
                            double likeCount = response.getDouble("like_count");
                            // The like flag in the list follows the request that was sent, not a
                            // value from the response, so a reply whose msg isn't "ok" still marks
                            // the post as liked or unliked.
                            postsList.get(position).setLikeByUser(like ? 1 : 0);
                            postsList.get(position).setLikeCount(likeCount);
                            likesView.setTextColor(like ? Color.parseColor("#EC007E") : Color.parseColor("#a0a0a0"));

                            // Same formatting as when the page is built: a reply of 4.0 shows "4",
                            // a reply of 3.5 shows "3.5".
                            String likeText = likeCount == (long) likeCount ?
                                    String.format("%d", (long) likeCount) : String.format("%s", likeCount);

                            likesView.setText(likeText);
                            // Any msg other than "ok" is shown to the user as a popup anchored on
                            // the title view.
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
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", ALL_COOKIES);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Saves or unsaves the post through a GET request and reports the outcome in a toast. A reply
     * other than "ok", a missing msg field or a network error all show the same error toast.
     */
    private void save(boolean save, final Long post_id) {

        String url;
        if (save) {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/save";
        } else {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/unsave";
        }
        Log.d("ALEX", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ALEX", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                if (save) {
                                    Toast.makeText(ImageActivitySwipe.this, "Post has been saved!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ImageActivitySwipe.this, "Post has been unsaved!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ImageActivitySwipe.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivitySwipe.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ImageActivitySwipe.this, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Follows or unfollows an author through a GET request. Despite the parameter name, the caller
     * passes the author id here, and it goes into the URL path; the toast names the author.
     */
    private void follow(boolean follow, final Long post_id, final String authorname) {
        String url;
        if (follow) {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/follow-author";
        } else {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/unfollow-author";
        }
        Log.d("ALEX", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ALEX", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                if (follow) {
                                    Toast.makeText(ImageActivitySwipe.this, "You started following " + authorname + "!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ImageActivitySwipe.this, "You unfollowed " + authorname + "!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Follows or unfollows the post's brand. Here the post id is passed and placed in the URL, so
     * the server resolves the brand from the post; the toast uses the tag name passed in.
     */
    private void followBrand(boolean follow, final Long post_id, final String brandname) {
        String url;
        if (follow) {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/follow-brand";
        } else {
            url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/unfollow-brand";
        }
        Log.d("ALEX", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ALEX", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                if (follow) {
                                    Toast.makeText(ImageActivitySwipe.this, "You started following " + brandname + "!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ImageActivitySwipe.this, "You unfollowed " + brandname + "!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Shows a yes/no dialog. Only the positive button sends the GET to the post's own
     * delete_post_url, and the negative button falls through the switch and does nothing.
     */
    private void delete(final long postId, final int position) {
        final Post post = postsList.get(position);
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        JsonObjectRequest deletePost = new JsonObjectRequest
                                (Request.Method.GET, post.delete_post_url, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            String msg = response.getString("msg");
                                            if (msg.equals("ok")) {
                                                // Removes the captured Post object rather than the
                                                // index, so it still finds the right entry if the
                                                // list shifted while the request was pending. The
                                                // pager then rebuilds every page through
                                                // POSITION_NONE.
                                                postsList.remove(post);
                                                mSlideShowPagerAdapter.notifyDataSetChanged();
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
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Cookie", MainActivity.ALL_COOKIES);
                                return headers;
                            }
                        };
                        AppController.getInstance().addToRequestQueue(deletePost);

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivitySwipe.this);
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogListener)
                .setNegativeButton("No", dialogListener)
                .show();
    }

    /**
     * Reports the post through a GET request and toasts the outcome. The caller has already marked
     * the post as reported, so the menu stops offering the item even if this request fails.
     */
    private void report(final Long post_id) {
        String url = "https://www.fashionfeed.example/wrapper/api/timeline/" + post_id + "/report";
        Log.d("ALEX", "action: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ALEX", "response: " + response);
                        try {
                            String msg = response.getString("msg");
                            if (msg.equals("ok")) {
                                Toast.makeText(ImageActivitySwipe.this, "Post has been reported!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ImageActivitySwipe.this, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    //click on likes button in imageview
    private void likes(long post_id) {
        // Opens the post's likes page in MainActivity's web view, swaps that view in for
        // timeline_2, and finishes this activity so the page becomes visible.
        String url = "http://www.fashionfeed.example/wrapper/post/" + post_id + "/likes";
        MainActivity.wv.setVisibility(View.VISIBLE);
        MainActivity.timeline_2.setVisibility(View.GONE);
        MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(url));
        MainActivity.wv.requestFocus();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the handler created by the most recent instantiateItem is cleared; the delayed
        // popup posted in onCreate uses a separate handler.
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the next timeline URL from the URL last used by the timeline and the number of posts
     * already loaded, fetches it, and appends each returned post to the shared list. Only one
     * fetch runs at a time because of nextPageLoading.
     */
    private void loadNextPage() {
        if (!nextPageLoading) {
            this.nextPageLoading = true;
            String url = tempTimelineUrl;
            // Strips any existing page parameter that follows ?, & or ;, together with the
            // delimiter after it. For example, "a?x=1&page=3&y=2" becomes "a?x=1&y=2", and
            // "a?x=1&page=3" becomes "a?x=1&".
            url = url.replaceAll("(?<=[?&;])page=.*?($|[&;])", "");

            //a url pointing at a single post has no further pages
            if (!url.contains("post_id")) {

                // The counter is advanced before the size check below, so it also moves when no
                // request ends up being sent.
                currentPage += 1;
                //number of posts loaded so far
                int totalPosts = postsList.size();
                // Fewer than 10 loaded posts sends no request. Otherwise the page is the whole
                // number of tens already loaded: 25 posts give page 2, and 30 give page 3. Inside
                // this branch page is always at least 1.
                if (totalPosts >= 10) {
                    long page = totalPosts >= 10 ? totalPosts / 10 : 0;
                    if (url.contains("?")) {
                        // The host and path are replaced by baseUrl while the query is kept: with
                        // 25 posts, "t?cat=5" becomes baseUrl + "?cat=5&page=2". Only the text
                        // between the first and second question mark survives the split.
                        String[] separated = url.split("\\?");

                        if (separated.length > 1) {
                            url = baseUrl + "?" + separated[1];
                        }

                        if (page != 0)
                            url += "&page=" + page;
                    } else {
                        // Without a query string, the request goes to baseUrl + "?page=N".
                        String beginUrl = baseUrl;
                        if (page != 0)
                            beginUrl += "?page=" + page;
                        url = beginUrl;
                    }
                    Log.d("ALEX", "new url to load : " + url);
                    Log.d("ALEX", "new url to load page : " + totalPosts);
                    Log.d("ALEX", "new url to load page : " + totalPosts / 10);
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                            (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A missing "posts" array goes to the outer catch and adds
                                        // nothing. A bad entry only skips that entry, because each
                                        // one is parsed in its own try block.
                                        JSONArray jArray = response.getJSONArray("posts");
                                        Log.d("ALEX", "jsonParsing found posts");
                                        Log.d("SWIPE LSIT", "Length of array " + jArray.length());
                                        for (int i = 0; i < jArray.length(); i++) {
                                            try {
                                                Log.d("SWIPE LSIT", "Array index " + i);
                                                JSONObject obj = jArray.getJSONObject(i);
                                                Post post = new Post(obj);
                                                postsList.add(post);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.d("ALEX", "response JSONException: " + e.getMessage());
                                            }
                                        }
                                        // Both adapters share postsList, so both are told about
                                        // the appended posts; the flag is cleared only after the
                                        // list is updated.
                                        timelineAdapter.notifyDataSetChanged();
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
                                    // Cleared first, so the next page selection near the end can
                                    // retry even if logging the error message throws.
                                    nextPageLoading = false;
                                    try {
                                        Log.d("ALEX", "VolleyError: " + error.getMessage().toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }) {
                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Cookie", ALL_COOKIES);
                            return headers;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(jsObjRequest);
                }
            }
        }
    }

    /**
     * Shows a custom chooser of the apps that handle plain-text ACTION_SEND, filtered and ordered
     * by sortOutActivities. The picked app is then launched directly with the post's share text
     * and link, after a share action has been queued for tracking.
     */
    public void shareBoostPost(final int position) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share using");

        //get adapter for list
        final PackageManager pm = getPackageManager();
        // The base intent only serves to find candidate activities; the intent actually launched
        // is built fresh for the chosen entry.
        List<ResolveInfo> list = pm.queryIntentActivities(sharingIntent, 0);
        list = BralaniaUtil.sortOutActivities(list);
        final ChooserArrayAdapter adapter = new ChooserArrayAdapter(this, R.layout.basic_list_view, R.id.basic_list_text, list.toArray());

        //add adapter to alert dialog
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                final ResolveInfo info = (ResolveInfo) adapter.getItem(item);

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // An explicit component from the chosen ResolveInfo skips the system chooser and
                // sends the text straight to that app.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                Log.d("BOOST", "Share load label name - " + info.activityInfo.loadLabel(pm));

                intent.setType("text/plain");
                // share text and share link are joined with nothing between them, so any space or
                // line break has to be part of the share text.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, postsList.get(position).android_share_text + postsList.get(position).android_share_link);
                JSONObject params = new JSONObject();
                try {
                    params.put("user_id", userId);
                    params.put("post_id", postsList.get(position).getPostId());
                    // The action name is "share-" plus the app's label in lower case; an app
                    // labelled "Mail" is logged as "share-mail".
                    params.put("action", "share-" + info.loadLabel(pm).toString().toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.fashionfeed.example/wrapper/user-click-action", params,
                        new Response.Listener<JSONObject>() {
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
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", ALL_COOKIES);
                        return headers;
                    }
                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonRequest);
                // Started after the tracking request is queued, so the request is sent even if the
                // share app takes over the screen.
                ImageActivitySwipe.this.startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Only delegates to the platform; every close path in this activity goes through it, and the
     * end event is sent in onDestroy, not here.
     */
    @Override
    public void finish() {
        super.finish();
    }

}
