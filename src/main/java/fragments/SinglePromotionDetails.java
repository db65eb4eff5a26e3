/*
 * Shows one promotion as a header above a list of that promotion's posts fetched from the server
 * with Volley. The header holds the name, countdown, big image, brand, description, rules and
 * prizes. The public promotion field must be set before the view is created; onViewCreated then
 * draws the header with updateView(true), which also fetches the first page. Each response adds
 * posts to the static MainActivity.postsList, may replace promotion with fresh details and redraw
 * the header with updateView(false), and notifies the list adapter. An endless scroll listener
 * requests later pages, and pull-to-refresh starts again from the first page.
 */
package fragments;

import activities.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bralania.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.EndlessScrollListener;

import model.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timeline.adapter.TimelineListAdapter;
import timeline.app.AppController;
import timeline.model.Post;

import utils.ResponseParser;

import views.CountingTextView;
import views.FontTextView;

public class SinglePromotionDetails extends Fragment {
    /**
     * Must be set before the view is created, or onViewCreated leaves the screen unfilled and sets
     * no listeners. A server response can replace it.
     */
    public Promotion promotion;
    private List<Post> promotionPosts = new ArrayList<>();
    private ListView timelineListView;
    private TimelineListAdapter timelineAdapter;
    /**
     * Assigned in updateView, so the response and error callbacks that use it expect updateView to
     * have run first.
     */
    private SwipeRefreshLayout refreshLayout;
    private CountingTextView promotion_remain_time;
    private FontTextView sandbox_icon;

    public SinglePromotionDetails() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_promotion_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timelineListView = (ListView) view.findViewById(R.id.timeline_itemlistPromotion);
        // The header is added before setAdapter, which older ListView versions require.
        timelineListView.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.lyt_promotion_details_header, null));
        timelineAdapter = new TimelineListAdapter((MainActivity) getActivity());
        timelineListView.setAdapter(timelineAdapter);
        if (promotion != null) {
            updateView(true);
            setListener();
        }


    }

    public void setListener() {
        timelineListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                Log.d("SINGLE", "Endless page   total " + totalItemsCount + "   page  " + page);
                if (promotion == null) {
                    return;
                }
                String url = MainActivity.baseUrl + "?promotion_id=" + promotion.promotion_id + "&page=" + page;
                // Loads only when the list holds exactly page*10 rows plus the one header row, so
                // each page is taken to hold 10 posts. For example, page 2 with 21 items requests
                // &page=2, while a last page of 7 posts (18 items) stops further loads.
                if (totalItemsCount == page * 10 + 1) {
                    MainActivity.showLoader();
                    loadPromotions(url, false);
                }
            }
        });

    }


    /**
     * Needs a non-null promotion and a live view, and seconds_left must be an integer string or
     * Integer.valueOf throws. Pass true only for the first draw; the response handler passes false
     * so that a redraw does not fetch again.
     */
    public void updateView(boolean mustParseFreshGame) {

        FontTextView promotion_name = (FontTextView) getView().findViewById(R.id.post_title);
        sandbox_icon = (FontTextView) getView().findViewById(R.id.post_remain_time);
        promotion_remain_time = (CountingTextView) getView().findViewById(R.id.post_time_remained);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.timeline_swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // the list starts over, and so does its paging
                setListener();
                loadPromotions(null, true);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.title_blue_dark, R.color.pinky);

        promotion_name.setText(promotion.promotion_name);
        // Remaining seconds are seconds_left minus the whole seconds since
        // TimelineListAdapter.currentMilis, which the response handler sets. For example,
        // seconds_left "120" with 30000 ms elapsed gives 90.
        promotion_remain_time.setRemaintime((int) (Integer.valueOf(promotion.seconds_left) - (System.currentTimeMillis() - TimelineListAdapter.currentMilis) / 1000));

        // At exactly zero the countdown is hidden but the new-post container below stays visible,
        // because that container hides only for negative values.
        if (Integer.valueOf(promotion.seconds_left) > 0) {
            promotion_remain_time.setVisibility(View.VISIBLE);
            sandbox_icon.setVisibility(View.VISIBLE);
        } else {
            promotion_remain_time.setVisibility(View.INVISIBLE);
            sandbox_icon.setVisibility(View.INVISIBLE);
        }

        final FontTextView brand_name = (FontTextView) getView().findViewById(R.id.brand_name);
        FontTextView details = (FontTextView) getView().findViewById(R.id.promotion_details);
        FontTextView rules = (FontTextView) getView().findViewById(R.id.promotion_rules);
        FontTextView chooseImage = (FontTextView) getView().findViewById(R.id.choose_icon);
        ImageView big_image = (ImageView) getView().findViewById(R.id.promotion_big_image);

        LinearLayout createNewPostContainer = (LinearLayout) getView().findViewById(R.id.create_game_post_container);
        createNewPostContainer.setVisibility(Integer.parseInt(promotion.seconds_left) < 0 ? View.GONE : View.VISIBLE);

        Picasso.with(getActivity())
                .load(promotion.image_big)
                .fade(800)
                .placeholder(R.drawable.placeholder_post_timeline)
                .into(big_image);

        brand_name.setText(promotion.brand_name);
        details.setText(promotion.description);
        rules.setText(promotion.promotion_rules);
        // rules_color must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise it
        // throws, and this call is outside the try below.
        rules.setTextColor(Color.parseColor(promotion.rules_color));

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the promotion id in MainActivity.promotion_id for the image source
                // chooser shown next.
                MainActivity.promotion_id = promotion.promotion_id;
                MainActivity.imageSource.show();
            }
        });

        brand_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand link passes through injectDeviceAndRegId before the web view loads it,
                // and the web view then takes the place of the timeline and the main content.
                MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(promotion.brand_link));
                MainActivity.timeline_2.setVisibility(View.GONE);
                MainActivity.mainContent.setVisibility(View.GONE);
                MainActivity.wv.setVisibility(View.VISIBLE);
            }
        });


        LinearLayout father = (LinearLayout) getView().findViewById(R.id.father);
        // Any exception while a prize row is built, such as from a null trophy, ends the loop.
        // Rows already added stay, and the error is only printed.
        try {

            // Removes the rows from an earlier call so that redraws do not repeat prizes.
            father.removeAllViewsInLayout();
            for (int j = 0; j < promotion.prizes.size(); j++) {

                Log.d("SINGLE PROMO DETAIL", promotion.prizes.get(j).title);
                LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = linflater.inflate(R.layout.prize_layout, null);

                FontTextView textView = (FontTextView) view.findViewById(R.id.prize_text);
                FontTextView trophyView = (FontTextView) view.findViewById(R.id.prize_image);
                textView.setText(promotion.prizes.get(j).title);

                // "gold", "silver" and "bronze" get their own color and the trophy icon; "rest"
                // gets the standard icon in gray. Any other value gets the trophy icon in the
                // layout's default color.
                String prizeTrophy = promotion.prizes.get(j).trophy;
                if (prizeTrophy.equals("gold")) {
                    trophyView.setTextColor(getResources().getColor(R.color.gold_trophy));
                }
                if (prizeTrophy.equals("silver")) {
                    trophyView.setTextColor(getResources().getColor(R.color.silver_trophy));
                }
                if (prizeTrophy.equals("bronze")) {
                    trophyView.setTextColor(getResources().getColor(R.color.bronze_trophy));
                }
                if (prizeTrophy.equals("rest")) {
                    trophyView.setText(getString(R.string.standard_icon));
                    trophyView.setTextColor(getResources().getColor(R.color.gray));

                } else {
                    trophyView.setText(getString(R.string.gold_silver_bronze_icon));
                }
                father.addView(view);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Fetches the first page only when asked, so the response handler's redraw does not start
        // another request.
        if (mustParseFreshGame) {
            loadPromotions(null, true);
        }

    }

    /**
     * A null url means the first page: the shared post list is cleared and the list scrolled to
     * the top before the request. A non-null url is a later page whose posts are appended, unless
     * resetPreviousList is set.
     */
    private void loadPromotions(String url, final boolean resetPreviousList) {

        if (url == null) {
            url = MainActivity.baseUrl + "?promotion_id=" + promotion.promotion_id;
            MainActivity.postsList = new ArrayList<Post>();
            timelineAdapter.notifyDataSetChanged();
            timelineAdapter.promotionExpiredMap = new HashMap<>();
            timelineListView.setSelection(0);
        }
        // Records the last requested url in MainActivity.tempTimelineUrl.
        MainActivity.tempTimelineUrl = url;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Promotion Posts", "response: " + response);

                try {
                    // A response without a posts array jumps to the outer catch. That skips the
                    // rest of this block, including stopping the refresh spinner, though
                    // hideLoader still runs after the catch.
                    JSONArray jArray = response.getJSONArray("posts");
                    Log.d("BORIS", "jsonParsing found posts");
                    // A reset load replaces the shared list again when the answer arrives, so
                    // posts added between the request and the answer are dropped.
                    if (resetPreviousList) {
                        MainActivity.postsList = new ArrayList<>();
                    }
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each post is parsed on its own, so one malformed entry is logged and
                        // skipped without losing the rest.
                        try {

                            JSONObject obj = jArray.getJSONObject(i);
                            Post post = new Post(obj);
                            MainActivity.postsList.add(post);
                        } catch (JSONException e) {

                            e.printStackTrace();
                            Log.d("BORIS", "response JSONException: " + e.getMessage().toString());
                        }
                    }

                    MainActivity.empty_timeline_message = response.optString("empty_timeline_message");
                    MainActivity.empty_timeline_link_label = response.optString("empty_timeline_link_label");
                    MainActivity.empty_timeline_link = response.optString("empty_timeline_link");

                    // Sets the base time that updateView subtracts from seconds_left, so elapsed
                    // time is counted from this answer.
                    TimelineListAdapter.currentMilis = System.currentTimeMillis();
                    JSONArray promotionWrapper = response.optJSONArray("promotion_details");
                    if (promotionWrapper != null) {
                        List<Promotion> promotions = ResponseParser.parsePromotions(promotionWrapper);
                        // On expiry, seconds_left becomes "-1" rather than "0" so that a later
                        // updateView also hides the new-post container, which hides only below
                        // zero.
                        promotion_remain_time.setListener(new CountingTextView.OnExpiredListener() {
                            @Override
                            public void onExpired() {
                                promotion.seconds_left = "-1";
                                promotion_remain_time.setVisibility(View.INVISIBLE);
                                sandbox_icon.setVisibility(View.INVISIBLE);

                            }
                        });
                        // The first parsed promotion replaces the current one, and the header is
                        // redrawn without a new fetch. An empty list hides the countdown instead.
                        if (promotions.size() > 0) {
                            promotion = promotions.get(0);
                            // the user may have left the screen before the answer came
                            if (getView() != null) {
                                updateView(false);
                            }
                        } else {

                            promotion_remain_time.setVisibility(View.INVISIBLE);
                            sandbox_icon.setVisibility(View.INVISIBLE);

                        }
                    }
                    // Each answer's redraw starts with an empty promotionExpiredMap.
                    timelineAdapter.promotionExpiredMap = new HashMap<>();
                    timelineAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("BORIS", "response JSONException: " + e.getMessage().toString());
                }
                MainActivity.hideLoader();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only hides the loader and stops the spinner; the list keeps what it
                // already held.
                MainActivity.hideLoader();
                refreshLayout.setRefreshing(false);
                Log.d("BORIS", "VolleyError: ");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }

        };
        // Queues the request on AppController's app-wide queue. The call returns at once and the
        // listeners run when the answer arrives.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


}
