/*
 * Turns timeline posts into ListView rows, drawing a single placeholder row when there is nothing
 * to show and one full post row per item otherwise. Rows come from the list passed to setData when
 * one is set, and otherwise from the shared MainActivity.postsList, so the adapter and the
 * activity read the same list. getView fills a new or recycled row from a Post and wires its taps.
 * Many of those taps load a URL into the activity's shared web view, while others call the private
 * helpers below. The helpers send Volley requests whose Cookie header is MainActivity.ALL_COOKIES
 * and report back by toast, by popup or by updating the row and the Post.
 */
package timeline.adapter;

import activities.MainActivity;
import activities.NewImageActivitySwipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bralania.R;

import fragments.PopupDialog;

import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.ViewHolderPostItemNew;

import org.json.JSONException;
import org.json.JSONObject;

import timeline.app.AppController;
import timeline.model.LikeResponse;
import timeline.model.Post;
import timeline.ui.LockPopupWindow;
import timeline.util.CircleTransform;

import utils.BralaniaUtil;
import utils.MediaUtils;

import views.CountingTextView;
import views.FontButtonTransition;
import views.FontTextView;

public class TimelineListAdapter extends BaseAdapter {

    private static final String TAG = TimelineListAdapter.class.getSimpleName();

    /**
     * Callback slot a caller can assign to receive a promotion index; it starts as null.
     */
    public OnPromotionSelected listener;

    /**
     * Volley image loader taken from the application singleton when the adapter is built; getView
     * fetches it again if it has become null, though the row images shown here are loaded through
     * Picasso.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Optional data source set by setData; while it is non-null it wins over
     * MainActivity.postsList in every count, item, id and type lookup, and delete removes posts
     * from it instead of from the shared list.
     */
    private List<Post> promotionPosts;
    /**
     * Hosting activity, used to inflate rows, read resources and the package manager, and as the
     * context for dialogs, toasts and Picasso loads.
     */
    private MainActivity activity;

    /**
     * Maps a promotion id to the expiry seconds first seen for it; later rows with the same id do
     * not overwrite the stored value, so every row of one promotion counts down from the same
     * base.
     */
    public HashMap<Integer, Long> promotionExpiredMap = new HashMap<Integer, Long>();
    /**
     * Reference time in milliseconds shared by all adapters; the countdown subtracts the seconds
     * elapsed since it from each stored expiry. While it is still 0 the elapsed part is the whole
     * epoch time in seconds, so the remaining time comes out far below zero.
     */
    static public long currentMilis = 0;
    /**
     * Turns true once the first placeholder row has finished its one-second delayed reveal; after
     * that the placeholder is shown at once.
     */
    private boolean isDisplayed = false;

    /**
     * Only stores the activity; no list is set, so the shared MainActivity.postsList backs the
     * adapter until setData is called.
     */
    public TimelineListAdapter(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Keeps the caller's list reference, so later changes to that list show here after
     * notifyDataSetChanged; passing null switches back to MainActivity.postsList. The list view is
     * not notified by this call.
     */
    public void setData(List<Post> posts) {
        promotionPosts = posts;
    }

    @Override
    public int getCount() {
        // An empty source still reports one row so the placeholder can be drawn: an empty list
        // gives 1, a list of 3 posts gives 3. When promotionPosts is null the shared list is used
        // and must itself be non-null.
        int count;
        if (promotionPosts != null) {
            count = (promotionPosts.size() != 0? promotionPosts.size() : 1);
        } else {
            count = (MainActivity.postsList.size() != 0? MainActivity.postsList.size() : 1);
        }
        return count;
    }

    @Override
    public Post getItem(int location) {
        // Reads straight from the active source with no bounds check, so it is only valid for
        // positions of real posts; the placeholder branch of getView never calls it.
        Post post;

        if (promotionPosts != null) {
            post = promotionPosts.get(location);
        } else {
            post = MainActivity.postsList.get(location);
        }
        return post;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for the placeholder row of an empty source and the post id for any real row.
        long id = 0;
        if (promotionPosts != null) {
            id = (promotionPosts.size() != 0 ? promotionPosts.get(position).getPostId() : 0);
        } else {
            id = (MainActivity.postsList.size() != 0 ? MainActivity.postsList.get(position).getPostId() : 0);
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the active source is empty, not on the position: every
        // row is type 1 (post) when there is data, and the single row is type 0 (placeholder) when
        // there is none.
        int type = 0;
        if (promotionPosts != null) {
            type = (promotionPosts.size() != 0 ? 1 : 0);
        } else {
            type = (MainActivity.postsList.size() != 0 ? 1 : 0);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the ListView keep placeholder rows and post rows in separate recycling
        // pools, so a convertView handed to either branch of getView already has that branch's
        // layout and tag.
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Type 0 inflates the empty-timeline layout; any other type inflates the post row.
        int type = getItemViewType(position);

        if (type == 0) {
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater
                        .inflate(R.layout.lyt_empty_timeline_list, parent, false);
            }
            // Both texts come from static fields on MainActivity; when a field is null the view
            // keeps the text it already had.
            FontTextView message = (FontTextView) convertView.findViewById(R.id.message);
            FontTextView label = (FontTextView) convertView.findViewById(R.id.label);
            if (MainActivity.empty_timeline_message != null) {
                message.setText(MainActivity.empty_timeline_message);
            }
            if (MainActivity.empty_timeline_link_label != null) {
                label.setText(MainActivity.empty_timeline_link_label);
            }

            // The link is read at tap time, so a value set on MainActivity after this row was
            // drawn is still used; with no link the tap does nothing.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MainActivity.empty_timeline_link != null) {
                        MainActivity.wv.loadUrl(MainActivity.empty_timeline_link);
                    }
                }
            });

            // The row starts hidden and is revealed after 1000 ms for the first placeholder this
            // adapter shows, or right away once isDisplayed has been set.
            convertView.setVisibility(View.INVISIBLE);
            final View finalConvertView = convertView;
            if (!isDisplayed) {
                // The delayed task is what sets isDisplayed, so every placeholder drawn during
                // that first second schedules its own reveal, and later ones skip the delay.
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDisplayed = true;
                        finalConvertView.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

        } else {
            // View holder pattern: the findViewById lookups run once per inflated row, and the
            // holder is kept in the view's tag for reuse.
            final ViewHolderPostItemNew viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.timeline_post_row_new, parent, false);
                viewHolder = new ViewHolderPostItemNew();

                viewHolder.thumbNail = (ImageView) convertView.findViewById(R.id.post_thumbnail);

                viewHolder.title = (FontTextView) convertView.findViewById(R.id.post_title);
                viewHolder.titleFree = (FontTextView) convertView.findViewById(R.id.post_title_free);
                viewHolder.post_ranking = (FontTextView) convertView.findViewById(R.id.post_ranking);
                viewHolder.post_expires = (CountingTextView) convertView.findViewById(R.id.post_time_remained);
                viewHolder.post_author = (FontTextView) convertView.findViewById(R.id.post_author);
                viewHolder.post_profile_picture = (ImageView) convertView.findViewById(R.id.post_profile_picture);
                viewHolder.post_locked_icon = (ImageView) convertView.findViewById(R.id.post_locked_icon);
                viewHolder.post_more_button = (FontTextView) convertView.findViewById(R.id.post_more_button);
                viewHolder.post_remain_time = (FontTextView) convertView.findViewById(R.id.post_remain_time);

                viewHolder.post_trophy_image = (FontTextView) convertView.findViewById(R.id.post_trophy_image);
                viewHolder.post_likes_title = (FontTextView) convertView.findViewById(R.id.post_likes_title);
                viewHolder.post_brand_title = (FontTextView) convertView.findViewById(R.id.post_brand_title);
                viewHolder.post_reserved_button = (FontTextView) convertView.findViewById(R.id.post_reserve_unchecked);
                viewHolder.post_free_and_private = (FontTextView) convertView.findViewById(R.id.post_free_and_private_search);

                viewHolder.post_like_button = (FontButtonTransition) convertView.findViewById(R.id.post_like_button);
                viewHolder.post_share_button = (FontButtonTransition) convertView.findViewById(R.id.post_share_button);
                viewHolder.post_share_balloon = (TextView) convertView.findViewById(R.id.post_share_balloon);

                // Stored so the else branch can read the holder back when this view is recycled.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderPostItemNew) convertView.getTag();
            }

            // getting post data for the row
            final Post p = getItem(position);
            // p is captured for several listeners below, while other listeners call
            // getItem(position) when tapped and so read whatever the source holds at that index at
            // that moment.
            if (p != null) {
                // A promotion id of 0 marks a free post: its text goes to titleFree, and the
                // promotion title stays hidden but keeps its space in the layout (INVISIBLE).
                if (p.promotion_id == 0) {
                    /* Check for free text*/
                    viewHolder.title.setVisibility(View.INVISIBLE);
                    viewHolder.titleFree.setVisibility(View.VISIBLE);
                    if (p.free_post_tags.length > 0) {
                        // With tags the text is a spannable built by a project utility, and
                        // LinkMovementMethod lets the link spans inside it react to taps.
                        SpannableString spannableTags = BralaniaUtil.prepareTags(p, null);
                        viewHolder.titleFree.setText(spannableTags);
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse, so this color field and every other color string read from the
                        // post must be valid, such as #RRGGBB.
                        viewHolder.titleFree.setTextColor(Color.parseColor(p.getNewPost().getPromotionColor()));
                        viewHolder.titleFree.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.titleFree.setClickable(false);

                    } else {
                        // Without tags the whole title is one tap target loading the promotion
                        // link read at tap time; an empty link makes the tap do nothing.
                        viewHolder.titleFree.setText(p.getNewPost().getPromotionTitle());
                        viewHolder.titleFree.setTextColor(Color.parseColor(p.getNewPost().getPromotionColor()));
                        viewHolder.titleFree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getItem(position).getNewPost().getPromotionLink().length() > 0) {
                                    MainActivity.wv.loadUrl(getItem(position).getNewPost().getPromotionLink());
                                }
                            }
                        });
                    }
                } else {
                    // Promotion posts use the title view and hide titleFree, the reverse of the
                    // visibility the free branch sets on a recycled row.
                    viewHolder.title.setText(p.getNewPost().getPromotionTitle());
                    viewHolder.title.setTextColor(Color.parseColor(p.getNewPost().getPromotionColor()));
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.titleFree.setVisibility(View.INVISIBLE);
                    viewHolder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getItem(position).getNewPost().getPromotionLink().length() > 0) {
                                MainActivity.wv.loadUrl(getItem(position).getNewPost().getPromotionLink());
                            }
                        }
                    });
                }

                if (p.getUser() != null) {
                    // The profile picture is loaded by Picasso, scaled to fit the view and cut to
                    // a circle; when the post has no user, only an error is logged.
                    Picasso.with(activity)
                            .load(p.getUser().getProfilePictureUrl())
                            .transform(new CircleTransform())
                            .fit()
                            .into(viewHolder.post_profile_picture);
                } else {
                    Log.e("USER_NULL", "post user is null");
                }

                // Only a non-empty profile link gets a listener; clearing it in the else branch
                // stops a recycled row from keeping the previous post's tap action.
                if (!p.getUser().getProfilePictureLink().equals("")) {
                    viewHolder.post_profile_picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            MainActivity.wv.loadUrl(p.getUser().getProfilePictureLink());
                        }
                    });
                } else {
                    viewHolder.post_profile_picture.setOnClickListener(null);
                }

                // Shows the current position over the competitor count, so 3 and 20 give 3/20;
                // Locale.ENGLISH keeps Western digits whatever the device language.
                viewHolder.post_ranking.setText(String.format(Locale.ENGLISH, "%d/%d",
                        p.getNewPost().getTrophyCurrentPosition(),
                        p.getNewPost().getTrophyCompetitorSum()));


                // promotion_expire is a string that Long.valueOf must parse as a decimal integer;
                // any value above 0 turns on the countdown and its colors.
                if (p.promotion_expire != null && Long.valueOf(p.promotion_expire) > 0) {

                    // The first expiry seen for a promotion id is kept; it is a count of seconds
                    // measured from currentMilis.
                    if (!promotionExpiredMap.containsKey(p.promotion_id)) {
                        promotionExpiredMap.put(p.promotion_id, Long.valueOf(p.promotion_expire));
                    }
                    viewHolder.post_ranking.setVisibility(View.VISIBLE);
                    viewHolder.post_expires.setVisibility(View.VISIBLE);
                    viewHolder.post_trophy_image.setVisibility(View.VISIBLE);
                    viewHolder.post_remain_time.setVisibility(View.VISIBLE);
                    viewHolder.post_trophy_image.setTextColor(Color.parseColor(p.getNewPost().getTrophyColor()));
                    viewHolder.post_ranking.setTextColor(Color.parseColor(p.getNewPost().getTrophyColor()));
                    viewHolder.post_expires.setTextColor(Color.parseColor(p.getNewPost().getExpireColor()));
                    viewHolder.post_remain_time.setTextColor(Color.parseColor(p.getNewPost().getExpireColor()));
                    // Remaining seconds are the stored expiry minus the whole seconds elapsed
                    // since currentMilis. With 3600 stored and currentMilis 90,500 ms ago, the
                    // integer division gives 90 and the timer starts at 3510. The long result is
                    // then cast to int.
                    viewHolder.post_expires.setRemaintime((int) (promotionExpiredMap.get(p.promotion_id) - (System.currentTimeMillis() - currentMilis) / 1000));
                    // When the countdown ends, the timer text is cleared and both the timer and
                    // its label leave the layout (GONE).
                    viewHolder.post_expires.setListener(new CountingTextView.OnExpiredListener() {
                        @Override
                        public void onExpired() {
                            viewHolder.post_expires.setText("");
                            viewHolder.post_expires.setVisibility(View.GONE);
                            viewHolder.post_remain_time.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // With no expiry the timer gets -1 and empty text. Ranking and trophy are
                    // shown only when promotionLink is not the empty string; a null link takes the
                    // visible branch because "".equals(null) is false.
                    viewHolder.post_expires.setRemaintime(-1);
                    viewHolder.post_expires.setText("");
                    if ("".equals(p.promotionLink)) {
                        viewHolder.post_ranking.setVisibility(View.GONE);
                        viewHolder.post_trophy_image.setVisibility(View.GONE);
                    } else {

                        viewHolder.post_ranking.setVisibility(View.VISIBLE);
                        viewHolder.post_trophy_image.setVisibility(View.VISIBLE);
                    }
                    viewHolder.post_expires.setVisibility(View.GONE);
                    viewHolder.post_remain_time.setVisibility(View.GONE);
                }


                // The strings differ, so at most one of these checks matches; each one sets the
                // trophy glyph and a fixed color, replacing the trophy color from the expiry
                // branch. Any other value leaves the glyph and color as they were, including those
                // of a recycled row. trophy_icon must be non-null because equals is called on it.
                if (p.trophy_icon.equals("gold")) {
                    viewHolder.post_trophy_image.setTextColor(Color.parseColor("#f9c970"));
                    viewHolder.post_trophy_image.setText(activity.getString(R.string.gold_silver_bronze_icon));
                }
                if (p.trophy_icon.equals("silver")) {
                    viewHolder.post_trophy_image.setTextColor(Color.parseColor("#a2a2a2"));
                    viewHolder.post_trophy_image.setText(activity.getString(R.string.gold_silver_bronze_icon));
                }
                if (p.trophy_icon.equals("bronze")) {
                    viewHolder.post_trophy_image.setTextColor(Color.parseColor("#cd884a"));
                    viewHolder.post_trophy_image.setText(activity.getString(R.string.gold_silver_bronze_icon));
                }

                if (p.trophy_icon.equals("rest")) {
                    viewHolder.post_trophy_image.setTextColor(Color.parseColor("#808080"));
                    viewHolder.post_trophy_image.setText(activity.getString(R.string.rest_icon));
                }

                if (p.trophy_icon.equals("standard")) {
                    viewHolder.post_trophy_image.setTextColor(Color.parseColor("#a0a0a0"));
                    viewHolder.post_trophy_image.setText(activity.getString(R.string.standard_icon));
                }
                // These two lines run last, so the post's show flags, not the expiry branch above,
                // decide whether ranking and trophy end up visible.
                viewHolder.post_ranking.setVisibility((p.getNewPost().isTrophyShowPosition() ? View.VISIBLE : View.GONE));
                viewHolder.post_trophy_image.setVisibility((p.getNewPost().isTrophyShowIcon() ? View.VISIBLE : View.GONE));

                // Tapping the timer loads the post's promotionLink, read at tap time.
                viewHolder.post_expires.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.wv.loadUrl(getItem(position).promotionLink);
                    }
                });

                // The name is wrapped in a font tag and parsed by Html.fromHtml, so the name color
                // must be a value the font tag accepts, and any markup characters in the name are
                // read as markup.
                viewHolder.post_author.setText(Html.fromHtml("<font color=\"" + p.getUser().getNameColor() + "\">" + p.getUser().getNameTitle() + "</font>"));

                String likeText;
                if (p.getLikeCount() == (long) p.getLikeCount()) {
                    likeText = String.format("%d", (long) p.getLikeCount());
                } else {
                    likeText = String.format("%s", p.getLikeCount());
                }

                // The thumbnail shows a placeholder drawable until the small image arrives, then
                // fades in over 650 ms.
                Picasso.with(activity)
                        .load(p.getSmallImageUrl())
                        .fade(650)
                        .placeholder(R.drawable.placeholder_post_timeline)
                        .into(viewHolder.thumbNail);
                if (imageLoader == null)
                    imageLoader = AppController.getInstance().getImageLoader();


                // Reserve tap: hides the web view, registers a page-loaded callback for a parent
                // path derived from the reserve link, then loads the action button link passed
                // through MainActivity.injectDeviceAndRegId.
                viewHolder.post_reserved_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Every "interests" becomes "product", the text is split on "/", and the
                        // last segment is dropped. For x/interests/7 the segments are x, product
                        // and 7, and the url is x/product. split drops trailing empty strings, so
                        // a trailing slash adds no segment.
                        String[] segments = getItem(position).getReserveLink().replace("interests", "product").split("/");
                        List<String> parentSegments = new ArrayList<String>();
                        for (int i = 0; i < segments.length - 1; i++) {
                            parentSegments.add(segments[i]);
                        }
                        String url = TextUtils.join("/", parentSegments);
                        MainActivity.wv.setVisibility(View.GONE);
                        // The callback given to MainActivity.addCallback with that path hides
                        // timeline_2 and mainContent when MainActivity calls loadedPage.
                        MainActivity.addCallback(url, new MainActivity.OnPageLoaded() {
                            @Override
                            public void loadedPage() {
                                MainActivity.timeline_2.setVisibility(View.GONE);
                                MainActivity.mainContent.setVisibility(View.GONE);
                            }
                        });
                        MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(getItem(position).getNewPost().getActionButtonLink()));
                        Log.d("OSCAR", "load " + MainActivity.injectDeviceAndRegId(getItem(position).getNewPost().getActionButtonLink()));
                    }
                });

                // Free or private tap: first posts an analytics event, then, only for posts with a
                // non-empty tag_link, opens the reserve link in the same way as the reserve
                // button.
                viewHolder.post_free_and_private.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //send analytics info
                        JSONObject params = new JSONObject();
                        // A JSONException from put is only printed; the request still goes out
                        // with whatever fields were added before it.
                        try {
                            params.put("user_id", MainActivity.userId);
                            params.put("post_id", getItem(position).getPostId());
                            params.put("action", "free-post-click");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Fire-and-forget POST whose response and error are only logged; the
                        // Cookie header copies MainActivity.ALL_COOKIES when Volley asks for the
                        // headers.
                        JsonObjectRequest request = new JsonObjectRequest(
                                Request.Method.POST,
                                "https://www.storefront.example/wrapper/user-click-action",
                                params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, "BRUNO success sending share info");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "BRUNO fail sending share info");
                                Log.e(TAG, String.valueOf(error.getMessage()));
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Cookie", MainActivity.ALL_COOKIES);
                                return headers;
                            }
                        };
                        AppController.getInstance().addToRequestQueue(request);

                        //open free post or tag post
                        //free posts have tag_link field empty
                        if (!getItem(position).tag_link.equals("")) {
                            // Same parent-path derivation as the reserve button, but the page
                            // loaded afterwards is the reserve link itself rather than the action
                            // button link.
                            String[] segments = getItem(position).getReserveLink().replace("interests", "product").split("/");
                            List<String> parentSegments = new ArrayList<String>();
                            for (int i = 0; i < segments.length - 1; i++) {
                                parentSegments.add(segments[i]);
                            }
                            String url = TextUtils.join("/", parentSegments);
                            MainActivity.wv.setVisibility(View.GONE);
                            MainActivity.addCallback(url, new MainActivity.OnPageLoaded() {
                                @Override
                                public void loadedPage() {
                                    MainActivity.timeline_2.setVisibility(View.GONE);
                                    MainActivity.mainContent.setVisibility(View.GONE);
                                }
                            });
                            MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(getItem(position).getReserveLink()));
                        }


                        Log.d("OSCAR", "load " + MainActivity.injectDeviceAndRegId(getItem(position).getReserveLink()));
                    }
                });

                // Share tap opens the app list built by shareBoostPost for this row's position.
                viewHolder.post_share_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareBoostPost(position);
                    }
                });

                // Private posts and posts with tag id 0 show the free-and-private button tinted
                // with the post's integer color. All others show the reserve button, tinted with
                // the parsed action color and labelled with the action icon text. SRC_ATOP keeps
                // the background's shape and replaces its color.
                if (getItem(position).isPrivate > 0 || getItem(position).getTagId() == 0) {
                    viewHolder.post_free_and_private.setVisibility(View.VISIBLE);
                    viewHolder.post_free_and_private.getBackground().setColorFilter(getItem(position).reserve_button_color, PorterDuff.Mode.SRC_ATOP);
                    viewHolder.post_reserved_button.setVisibility(View.GONE);
                } else {
                    viewHolder.post_free_and_private.setVisibility(View.GONE);
                    viewHolder.post_reserved_button.setVisibility(View.VISIBLE);
                    viewHolder.post_reserved_button.getBackground().setColorFilter(Color.parseColor(getItem(position).getNewPost().getActionButtonColor()), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.post_reserved_button.setText(getItem(position).getNewPost().getActionButtonIcon());
                }
                // A barcode post hides both action buttons, overriding the choice made just above.
                if (getItem(position).isBarcode == 1) {
                    viewHolder.post_free_and_private.setVisibility(View.GONE);
                    viewHolder.post_reserved_button.setVisibility(View.GONE);
                }
                // Thumbnail tap hides the web view, shows timeline_2 and loads the post's image
                // link.
                viewHolder.thumbNail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.wv.setVisibility(View.GONE);
                        MainActivity.timeline_2.setVisibility(View.VISIBLE);

                        MainActivity.wv.loadUrl(getItem(position).getNewPost().getImageLink());

                    }
                });


                // The balloon appears only with non-empty text; the text must be non-null because
                // equals is called on it.
                final String shareBalloonText = getItem(position).getNewPost().getSharePopupText();
                if (!shareBalloonText.equals("")) {
                    viewHolder.post_share_balloon.setText(shareBalloonText);
                    viewHolder.post_share_balloon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.post_share_balloon.setVisibility(View.GONE);
                }

                // The lock icon appears only when the post allows it, using lock_gray when locked
                // and earth_gray otherwise; the popup callback swaps the image only when it
                // reports a change.
                if (getItem(position).getNewPost().isLockedShow()) {
                    viewHolder.post_locked_icon.setImageResource(getItem(position).getNewPost().isLocked() ? R.drawable.lock_gray : R.drawable.earth_gray);
                    viewHolder.post_locked_icon.setVisibility(View.VISIBLE);
                    viewHolder.post_locked_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LockPopupWindow.LockPopupCallback lockCallback = new LockPopupWindow.LockPopupCallback() {
                                @Override
                                public void onDone(boolean changed, boolean isLocked) {
                                    if (changed) {
                                        viewHolder.post_locked_icon.setImageResource(isLocked ? R.drawable.lock_gray : R.drawable.earth_gray);
                                    }
                                }
                            };
                            // The popup gets the Post p bound to this row, while the icon update
                            // goes through the captured view holder.
                            LockPopupWindow.showPopup(MainActivity.mainActivity, viewHolder.post_locked_icon, lockCallback, p);
                        }
                    });
                } else {
                    viewHolder.post_locked_icon.setVisibility(View.GONE);
                }


                viewHolder.post_like_button.setVisibility(View.VISIBLE);
                // Only a likeByUser value of 1 shows the active icon; any other value shows the
                // default one.
                if (getItem(position).getLikeByUser() == 1) {
                    viewHolder.post_like_button.setActiveIcon();
                } else {
                    viewHolder.post_like_button.setDefaultIcon();
                }


                viewHolder.post_like_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The requested state is the opposite of what the button shows now, so the
                        // button, not the Post, decides between like and unlike.
                        like(!viewHolder.post_like_button.isLiked(), position, parent, viewHolder);
                    }
                });

                // The author name, likes title and brand title each get a listener only when their
                // link is non-empty and have it cleared otherwise, so recycled rows keep no stale
                // targets.
                if (p.getUser().getNameLink().length() > 0) {
                    viewHolder.post_author.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.wv.loadUrl(p.getUser().getNameLink());
                        }
                    });
                } else {
                    viewHolder.post_author.setOnClickListener(null);
                }

                // Likes title and color come from the post; a later like() response replaces this
                // text with its own count text.
                viewHolder.post_likes_title.setText(p.getNewPost().getLikesTitle());
                viewHolder.post_likes_title.setTextColor(Color.parseColor(p.getNewPost().getLikesColor()));
                if (p.getNewPost().getLikesLink().length() > 0) {
                    viewHolder.post_likes_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.wv.loadUrl(p.getNewPost().getLikesLink());
                        }
                    });
                } else {
                    viewHolder.post_likes_title.setOnClickListener(null);
                }

                viewHolder.post_brand_title.setText(p.getNewPost().getProductTitle());
                viewHolder.post_brand_title.setTextColor(Color.parseColor(p.getNewPost().getProductColor()));
                if (p.getNewPost().getProductLink().length() > 0) {
                    viewHolder.post_brand_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.wv.loadUrl(p.getNewPost().getProductLink());
                        }
                    });
                } else {
                    viewHolder.post_brand_title.setOnClickListener(null);
                }


                // The menu options are rebuilt from the post's current state on every tap of the
                // more button.
                viewHolder.post_more_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Choose action:");
                        final List<String> items = new ArrayList<String>();
                        final Post post = getItem(position);
                        // Follow or unfollow of the author is offered only when the author id does
                        // not equal MainActivity.userId; followAuthor above 0 picks Unfollow.
                        if (post.getFollowAuthor() > 0 && !(post.getAuthorId().equals(MainActivity.userId))) {
                            items.add("Unfollow " + post.getAuthorName());
                        } else if (!post.getAuthorId().equals(MainActivity.userId)) {
                            items.add("Follow " + post.getAuthorName());
                        }
                        // Brand options need a tag name that is not blank after trimming;
                        // followBrand above 0 picks Unfollow.
                        if (post.getFollowBrand() > 0 && (!"".equals(post.getTagName().trim()))) {
                            items.add("Unfollow " + post.getTagName());
                        } else if (!"".equals(post.getTagName().trim())) {
                            items.add("Follow " + post.getTagName());
                        }
                        // Messaging is offered only for another user who has a message URL; View
                        // posts needs only a non-empty URL.
                        if (post.getUser().getSendMessageUrl().length() > 0 && !post.getUser().getId().equals(MainActivity.userId)) {
                            items.add("Send message");
                        }

                        if (post.getUser().getViewPostsUrl().length() > 0) {
                            items.add("View posts");
                        }
                        // Report is offered until the post is marked as reported, and Delete only
                        // when the user has a non-blank delete URL.
                        if (post.getReportedByUser() != 1) {
                            items.add("Report post");
                        }
                        if (post.getUser().getDeletePostUrl().trim().length() > 0) {
                            items.add("Delete post");
                        }
                        // The dialog lists the options in the order they were added, so which
                        // indexes straight into dialog_items.
                        final CharSequence[] dialog_items = items.toArray(new String[items.size()]);
                        builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("OSCAR", "selected option:" + which);
                                // Commands are matched by label text, so each label here must stay
                                // identical to the text added above. When the tag name equals the
                                // author name, one tap runs both the brand branch and the author
                                // branch.
                                String command = (String) dialog_items[which];
                                if (command.equals("Likes")) {
                                    likes(post.getPostId());
                                }
                                if (command.equals("Save post")) {
                                    // Local flags on the Post change before the request is sent,
                                    // and the error handlers shown do not reset them.
                                    post.setSaved(1);
                                    save(true, post.getPostId());
                                }
                                if (command.equals("Unsave post")) {
                                    post.setSaved(0);
                                    save(false, post.getPostId());
                                }
                                if (command.equals("Follow " + post.getTagName())) {
                                    post.setFollowBrand(1);
                                    followBrand(true, post.getPostId(), post.getTagName());
                                }
                                if (command.equals("Unfollow " + post.getTagName())) {
                                    post.setFollowBrand(0);
                                    followBrand(false, post.getPostId(), post.getTagName());
                                }
                                if (command.equals("Follow " + post.getAuthorName())) {
                                    post.setFollowAuthor(1);
                                    // The author id goes through Long.valueOf and is passed as
                                    // follow's post_id parameter, so it must parse as a whole
                                    // number.
                                    follow(true, Long.valueOf(post.getAuthorId()), post.getAuthorName());
                                }
                                if (command.equals("Unfollow " + post.getAuthorName())) {
                                    post.setFollowAuthor(0);
                                    follow(false, Long.valueOf(post.getAuthorId()), post.getAuthorName());
                                }

                                if (command.equals("Send message")) {
                                    sendMessage(post.getUser().getSendMessageUrl());
                                }
                                if (command.equals("View posts")) {
                                    viewPosts(post.getUser().getViewPostsUrl());
                                }
                                if (command.equals("Delete post")) {
                                    // delete gets the position so it can find the Post to remove
                                    // once the server confirms.
                                    delete(post.getPostId(), position);
                                }
                                if (command.equals("Report post")) {
                                    post.setReportedByUser(1);
                                    report(post.getPostId());
                                }

                                if (command.equals("Download photo")) {
                                    download(post.getBigImageUrl());
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Loads the given URL into the shared web view; sendMessage below does the same.
     */
    private void viewPosts(String viewPostsUrl) {
        MainActivity.wv.loadUrl(viewPostsUrl);
    }

    private void sendMessage(String sendMessageUrl) {
        MainActivity.wv.loadUrl(sendMessageUrl);
    }

    /**
     * Loads the full-size image through Picasso and, once the bitmap arrives, writes it as a JPEG
     * at quality 100 on a new thread, then adds the file to the gallery through MediaUtils. A
     * failed load does nothing.
     */
    private void download(String bigImageUrl) {
        Picasso.with(activity)
                .load(bigImageUrl)
                .into(new Target() {
                          @Override
                          public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {


                              File pictureFile = getOutPutFile();
                              // One-element array so the Runnable can assign the stream and its
                              // finally block can close it.
                              final FileOutputStream[] out = {null};
                              // A null file means the folder could not be made, and the download
                              // ends without any message.
                              if (pictureFile == null) {
                                  return;
                              } else {
                                  Thread thread = new Thread(new Runnable() {
                                      @Override
                                      public void run() {
                                          try {
                                              out[0] = new FileOutputStream(pictureFile);
                                              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out[0]);
                                              MediaUtils.addImageToGallery(pictureFile.getAbsolutePath(), activity);
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          } finally {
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
                                  // The toast appears as soon as the thread starts, before the
                                  // write has finished or could fail.
                                  Toast.makeText(activity, "File saved.", Toast.LENGTH_SHORT).show();
                              }

                          }

                          @Override
                          public void onBitmapFailed(Drawable errorDrawable) {

                          }

                          @Override
                          public void onPrepareLoad(Drawable placeHolderDrawable) {

                          }
                      }

                );
    }

    /**
     * Builds the target file in a folder under the external storage root, creating the folder on
     * first use; returns null only when the folder is missing and mkdirs fails.
     */
    private File getOutPutFile() {
        String name = createName();
        String path = Environment.getExternalStorageDirectory().getPath() + "/Storefront";
        File mediaStorageDir = new File(path);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("Failed", " bedak to create dir");
            return null;
        }
        return new File(mediaStorageDir.getPath() + File.separator + name);
    }

    private String createName() {
        // The name is IMG_ followed by the date and time to the second in the default locale, so
        // two downloads within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }


    /**
     * Posts an open event for a post with a session id from NewImageActivitySwipe.createSessionId;
     * nothing is sent while MainActivity.userId is null, and results are only logged.
     */
    private void sendTimeLinePostOpenedEvent(final long postId) {
        if (MainActivity.userId != null) {
            JSONObject params = new JSONObject();
            String session_id = NewImageActivitySwipe.createSessionId(postId);
            Log.d("EVENT ZA SLANJE", "Taaaap " + postId + "  " + session_id);
            try {
                params.put("user_id", MainActivity.userId);
                params.put("post_id", postId);
                params.put("action_type", "open");
                params.put("session_id", session_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://www.storefront.example/wrapper/api/timeline/track-photo-view",
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        Log.d("DOUBLE TAP", response.toString());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("DOUBLE TAP ERROR", error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", MainActivity.ALL_COOKIES);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request, a GET to the
     * post's delete_post_url.
     */
    private void delete(long postId, final int position) {
        final Post post = getItem(position);
        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        JsonObjectRequest deletePost = new JsonObjectRequest(
                                Request.Method.GET, post.delete_post_url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // On msg ok, the same Post object is removed from
                                            // whichever source backs the adapter, matched by
                                            // equals, and the list is refreshed. A response
                                            // without msg lands in the catch and shows an error
                                            // toast.
                                            if (response.getString("msg").equals("ok")) {
                                                if (promotionPosts != null) {
                                                    promotionPosts.remove(post);
                                                } else {
                                                    MainActivity.postsList.remove(post);
                                                }
                                                Toast.makeText(activity,
                                                        "Post deleted.",
                                                        Toast.LENGTH_SHORT).show();
                                                TimelineListAdapter.this.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(activity,
                                                        "There was an error while deleting this post.",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity,
                                                    "There was an error while save/unsave action!",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            // A network error shows nothing to the user.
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
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure?")
                .setPositiveButton("Yes", dialogListener)
                .setNegativeButton("No", dialogListener)
                .show();
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics and truncates; 16 at
     * a density of 2.0 gives 32. Without an activity the input is returned truncated.
     */
    private int dipsToPix(float dps) {
        if (activity == null) {
            return (int) dps;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, activity.getResources().getDisplayMetrics());
    }

    /**
     * Sends like or unlike for the post at pos as a GET and, on success, updates both the Post and
     * the row views held by vhpi.
     */
    private void like(final boolean like, final int pos, final View parent, final ViewHolderPostItemNew vhpi) {
        String url;
        if (like) {
            url = "https://www.storefront.example/wrapper/api/timeline/" + getItem(pos).getPostId() + "/like";
        } else {
            url = "https://www.storefront.example/wrapper/api/timeline/" + getItem(pos).getPostId() + "/unlike";
        }
        Log.d("OSCAR", "action: " + url);
        // prepare the Request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("OSCAR", "LIKE response: " + response);
                        LikeResponse likeResponse = new LikeResponse(response);
                        // likeByUser is set from the requested action, while the button below
                        // follows the server's isLiked value.
                        getItem(pos).setLikeByUser(like ? 1 : 0);
                        getItem(pos).setLikeCount(likeResponse.getLikeCount());

                        String likeText;
                        // Whole counts print without decimals: 12.0 gives 12 Likes, while 12.5
                        // gives 12.5 Likes.
                        if (likeResponse.getLikeCount() == (long) likeResponse.getLikeCount()) {
                            likeText = String.format("%d Likes", (long) likeResponse.getLikeCount());
                        } else {
                            likeText = String.format("%s Likes", likeResponse.getLikeCount());
                        }

                        vhpi.post_likes_title.setText(likeText);
                        if (likeResponse.isLiked()) {
                            vhpi.post_like_button.setActive();
                        } else {
                            vhpi.post_like_button.setDefault();
                        }

                        // A message response other than ok appears in a popup anchored on parent,
                        // a question response opens the dialog from makeQuestionDialog, and any
                        // other type only updates the count and button.
                        if (likeResponse.getResponseType().equals("message")) {
                            if (!likeResponse.getMsg().equals("ok")) {
                                PopupDialog.showPopup(activity, parent, likeResponse.getMsg());
                            }
                        } else if (likeResponse.getResponseType().equals("question")) {
                            AlertDialog alertDialog = makeQuestionDialog(likeResponse);
                            alertDialog.show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and the button keeps the state it had.
                        Log.e(TAG, "error liking/unliking - " + error.getMessage());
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
     * Sends save or unsave as a GET and reports by toast; success needs msg equal to ok, and a
     * missing msg or a network error both give the same error toast.
     */
    private void save(final boolean save, Long post_id) {
        String url;
        if (save) {
            url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/save";
        } else {
            url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/unsave";
        }
        Log.d("OSCAR", "action: " + url);
        // prepare the Request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("OSCAR", "response: " + response);
                        try {
                            if (response.getString("msg").equals("ok")) {
                                if (save) {
                                    Toast.makeText(activity, "Post has been saved!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "Post has been unsaved!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "There was an error while save/unsave action!", Toast.LENGTH_SHORT).show();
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
     * Same request pattern as save, for an author; the id in the path is whatever the caller
     * passes as post_id, which the menu fills with the author id, and authorname only feeds the
     * toast.
     */
    private void follow(final boolean follow, Long post_id, final String authorname) {
        String url;
        if (follow) {
            url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/follow-author";
        } else {
            url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/unfollow-author";
        }
        Log.d("OSCAR", "action: " + url);
        // prepare the Request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("OSCAR", "response: " + response);
                        try {
                            if (response.getString("msg").equals("ok")) {
                                if (follow) {
                                    Toast.makeText(activity, "You started following " + authorname + "!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "You unfollowed " + authorname + "!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "There was an error while trying to follow/unfollow!", Toast.LENGTH_SHORT).show();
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
     * Same request pattern for a brand; here the caller passes the post id, and brandname only
     * feeds the toast text.
     */
    private void followBrand(final boolean follow, Long post_id, final String brandname) {
        String url;
        if (follow) {
            url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/follow-brand";
        } else {
            url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/unfollow-brand";
        }
        Log.d("OSCAR", "action: " + url);
        // prepare the Request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("OSCAR", "response: " + response);
                        try {
                            if (response.getString("msg").equals("ok")) {
                                if (follow) {
                                    Toast.makeText(activity, "You started following " + brandname + "!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "You unfollowed " + brandname + "!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "There was an error while trying to follow/unfollow brand!", Toast.LENGTH_SHORT).show();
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
     * Hides both the web view and timeline_2, loads the post's likes page passed through
     * MainActivity.injectDeviceAndRegId, then gives the web view focus.
     */
    private void likes(long post_id) {
        String url = "http://www.storefront.example/wrapper/post/" + post_id + "/likes";
        MainActivity.wv.setVisibility(View.GONE);
        MainActivity.timeline_2.setVisibility(View.GONE);
        MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(url));
        MainActivity.wv.requestFocus();
    }

    /**
     * Same request pattern as save, for reporting; the menu marks the Post as reported before this
     * runs.
     */
    private void report(Long post_id) {
        String url = "https://www.storefront.example/wrapper/api/timeline/" + post_id + "/report";
        Log.d("OSCAR", "action: " + url);
        // prepare the Request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("OSCAR", "response: " + response);
                        try {
                            if (response.getString("msg").equals("ok")) {
                                Toast.makeText(activity, "Post has been reported!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "There was an error while trying to report post!", Toast.LENGTH_SHORT).show();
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
     * Lists every activity that accepts plain-text ACTION_SEND, orders them with a project
     * utility, and shows them in a dialog through ChooserArrayAdapter.
     */
    public void shareBoostPost(final int position) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Share using");
        final PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(sharingIntent, 0);
        List<ResolveInfo> sortedActivities = BralaniaUtil.sortOutActivities(activities);

        final ChooserArrayAdapter adapter = new ChooserArrayAdapter(activity, R.layout.basic_list_view,
                R.id.basic_list_text, sortedActivities.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // An explicit intent targets the chosen activity directly, so no system chooser
                // appears; the extra text is the share text and share link joined with no
                // separator.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getItem(position).android_share_text + getItem(position).android_share_link);

                JSONObject params = new JSONObject();
                try {
                    params.put("user_id", MainActivity.userId);
                    params.put("post_id", getItem(position).getPostId());
                    // The action is share- plus the app label in lower case, so a label Mail gives
                    // share-mail; toLowerCase uses the default locale.
                    params.put("action", "share-" + info.loadLabel(pm).toString().toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.POST,
                        "https://www.storefront.example/wrapper/user-click-action",
                        params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "success sending share action info");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "fail sending share action info");
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", MainActivity.ALL_COOKIES);
                        return headers;
                    }
                };
                AppController.getInstance().addToRequestQueue(request);

                // When the chosen package name contains a fixed substring, this post's boost page
                // loads in the web view in place of starting the intent.
                if (info.activityInfo.packageName.contains("bralania")) {
                    MainActivity.wv.setVisibility(View.GONE);
                    MainActivity.wv.loadUrl("http://www.storefront.example/wrapper/app-boost?post_id=" + getItem(position).getPostId());
                } else {
                    activity.startActivity(intent);
                }
            }
        });
        builder.create().show();
    }


    /**
     * Builds, without showing, a yes/no dialog for a question returned by a like; a mandatory
     * question makes the dialog non-cancelable, so back and outside taps do not dismiss it.
     */
    public AlertDialog makeQuestionDialog(final LikeResponse likeResponse) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setCancelable(!likeResponse.isMandatoryAnswer());
        alertDialogBuilder.setTitle("Question");
        alertDialogBuilder.setMessage(likeResponse.getQuestion());
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes sends a GET StringRequest to the yes URL and ignores the body. Afterwards,
                // unless the action is no_action, native fragments are hidden and the action URL
                // is loaded after MainActivity.injectLocationReturnString and then
                // injectDeviceAndRegId are applied to it.
                StringRequest yesPing = new StringRequest(likeResponse.getAnswerYesURL(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        //s is the server's answer to our request
                        if (!likeResponse.getAnswerYesAction().equals("no_action")) {
                            MainActivity.hideAllNativeFragments();
                            String url = MainActivity.injectLocationReturnString(likeResponse.getAnswerYesAction());
                            url = MainActivity.injectDeviceAndRegId(url);
                            Log.d(TAG, "yes - " + url);
                            MainActivity.wv.loadUrl(url);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "error LIKE YES - " + volleyError.getMessage());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        HashMap <String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", MainActivity.ALL_COOKIES);
                        return headers;
                    }
                };
                AppController.getInstance().addToRequestQueue(yesPing);
            }
        };
        alertDialogBuilder.setPositiveButton("Yes", yesListener);
        // No follows the same steps with the no URL and the no action.
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringRequest noPing = new StringRequest(likeResponse.getAnswerNoURL(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        //s is the server's answer to our request
                        if (!likeResponse.getAnswerNoAction().equals("no_action")) {
                            MainActivity.hideAllNativeFragments();
                            String url = MainActivity.injectLocationReturnString(likeResponse.getAnswerNoAction());
                            url = MainActivity.injectDeviceAndRegId(url);
                            Log.d(TAG, "no - " + url);
                            MainActivity.wv.loadUrl(url);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "error LIKE NO - " + volleyError.getMessage());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap <String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", MainActivity.ALL_COOKIES);
                        return headers;
                    }
                };
                AppController.getInstance().addToRequestQueue(noPing);
            }
        });
        return alertDialogBuilder.create();
    }

    /**
     * Callback type whose single method receives an int index; the public listener field holds
     * one.
     */
    public interface OnPromotionSelected {
        public void promotionSelected(int promotionIndex);
    }

}
