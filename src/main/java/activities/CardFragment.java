/*
 * Shows a three-column grid of cards loaded from a JSON endpoint, with an info panel above it that
 * slides out of view as the user scrolls down. onCreateView inflates the layout, derives the card
 * image size and a spacer header height from the screen metrics, and attaches the scroll listener.
 * getCards then sends a Volley GET with the app cookies, fills the help title and its click
 * target, pads the card list to a full last row and installs the adapter. getCards relies on
 * onCreateView having run first, because it reads the views and image sizes set there.
 */
package activities;

import adapters.CardAdapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bralania.R;

import java.util.HashMap;
import java.util.Map;

import model.Card;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timeline.app.AppController;

import views.GridViewWithHeaderAndFooter;

public class CardFragment extends Fragment {

    private static final String TAG = CardFragment.class.getSimpleName();
    Card[] cardsData;
    CardAdapter cardAdapter;
    GridViewWithHeaderAndFooter cardsGrid;
    int imageWidth, imageHeight, cardGridTopPadding;
    TextView cardTitle;
    LinearLayout cardInfoPanel;
    String helpTitle, helpLink;

    public CardFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.card_fragment_layout, container, false);
        int w = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int h = getActivity().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int dpi = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // Subtracts 30dp of spacing and splits the rest into three columns; for example, 1080 px
        // wide at 480 dpi gives (1080 - 90) / 3 = 330 px wide and 231 px high.
        imageWidth = (w - (dpi * 30 / DisplayMetrics.DENSITY_DEFAULT)) / 3;
        imageHeight = (int) (imageWidth * .7);
        // The density ratio is truncated by integer division before the multiply, so 480 dpi gives
        // 150 px, 240 dpi gives 50 px and anything below 160 dpi gives 0.
        cardGridTopPadding = (dpi / DisplayMetrics.DENSITY_DEFAULT) * 50;

        // Blank header row of cardGridTopPadding height that pushes the first row of cards down.
        View cardGridHeader = new View(getActivity().getApplicationContext());
        cardGridHeader.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                cardGridTopPadding));
        cardTitle = (TextView) root.findViewById(R.id.cards_title);
        cardInfoPanel = (LinearLayout) root.findViewById(R.id.card_info_panel);
        cardsGrid = (GridViewWithHeaderAndFooter) root.findViewById(R.id.cards_grid);
        cardsGrid.addHeaderView(cardGridHeader);
        cardsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private boolean headerHidden = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A larger first visible index means the list scrolled down, so the panel slides
                // up by 1.2 times its measured height to clear the screen fully.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    cardInfoPanel.animate()
                            .setDuration(300)
                            .translationY(-cardInfoPanel.getMeasuredHeight() * 1.2f)
                            .setInterpolator(new AccelerateInterpolator());
                    if (!headerHidden) {
                        headerHidden = true;
                    }
                }
                // A smaller index means the list scrolled up, so the panel slides back to its
                // resting position.
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    cardInfoPanel.animate()
                            .setDuration(300)
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator());
                    if (firstVisibleItem == 0) {
                        if (headerHidden) {
                            headerHidden = false;
                        }
                    }
                }
                // Stored for the next callback; when the index is unchanged neither animation
                // starts.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        return root;
    }


    /**
     * Runs asynchronously: the views are updated later in the response callback, and a failure
     * leaves the current grid as it was.
     */
    public void getCards() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.shop.example/wrapper/api/cards", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws when a key is missing, which jumps to the catch
                            // below and leaves the grid and title unset.
                            helpTitle = response.getString("help_title");
                            helpLink = response.getString("help_link");
                            cardTitle.setText(helpTitle);
                            cardTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the title switches from the native screens to
                                    // MainActivity's shared web view, opened at the help link.
                                    MainActivity.hideAllNativeFragments();
                                    MainActivity.wv.loadUrl(helpLink);
                                }
                            });
                            //parsing json array response
                            //loop through each json object
                            JSONArray cardsArray = response.getJSONArray("cards");
                            // pad the grid with placeholder cards to fill the last row of three
                            int numOfEmptyViews = 3 - (cardsArray.length() % 3);

                            // When the count is already a multiple of three the formula yields 3,
                            // which is mapped to 0; for example, 7 cards give 2 placeholders (9 in
                            // total) and 6 cards give none.
                            numOfEmptyViews = numOfEmptyViews > 2 ? 0 : numOfEmptyViews;

                            cardsData = new Card[cardsArray.length() + numOfEmptyViews];
                            for (int i = 0; i < cardsArray.length(); i++) {
                                cardsData[i] = new Card(cardsArray.getJSONObject(i), true);
                            }
                            for (int i = 0; i < numOfEmptyViews; i++) {
                                // Placeholders reuse the first card's JSON with the flag set to
                                // false; an empty array gives 0 placeholders, so index 0 is never
                                // read.
                                cardsData[cardsArray.length() + i] = new Card(cardsArray.getJSONObject(0), false);
                            }
                            // The adapter receives the computed image size as a {width, height}
                            // pair.
                            cardAdapter = new CardAdapter(getActivity(), cardsData, new int[]{imageWidth, imageHeight});
                            cardsGrid.setAdapter(cardAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so any adapter that was already set stays in place.
                Log.d(TAG, "fail - " + error.getMessage());
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends MainActivity's stored cookie string so that the endpoint sees the same
                // session as the web view.
                headers.put("Cookie", MainActivity.ALL_COOKIES);
                return headers;
            }
        };

        // Queued on the app-wide Volley queue; the callbacks above run once the request completes.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
