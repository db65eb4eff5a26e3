/*
 * Hosts the site in a WebView and switches between it and native panes: a paged JSON timeline, a
 * main-content pane for fragments and lists, a cards fragment, and a map of stores with the user's
 * position and a drawn route. Bottom buttons, search suggestions, link intents and scan results
 * all end in a URL loaded into the WebView. Volley requests carrying the ALL_COOKIES string fill
 * the timeline, the menu badges, the drawer items and the promotion views. Posting a picture runs
 * from the image-source dialog through the camera or gallery and onActivityResult, then either a
 * direct profile upload or PostLocationFragment, and on to shareImage and UploadTask. Static flags
 * carry the picture's purpose along that path until resetPostFlags clears them. Most state is
 * static and is assigned in onCreate, so the static helpers work only after onCreate has run.
 */
package activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bralania.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import adapters.CustomInfoAdapter;
import adapters.PromoExpandableAdapter;
import adapters.SearchAdapter;
import fragments.DrawerMenu;
import fragments.SinglePromotionDetails;
import gcm.GCMRegistrator;
import jaldafen.PostLocationFragment;
import listeners.EndlessScrollListener;
import model.Promotion;
import model.Store;
import tasks.GetDirectionsTask;
import tasks.GetSearchSuggestionsTask;
import timeline.adapter.TimelineListAdapter;
import timeline.app.AppController;
import timeline.model.MenuIcon;
import timeline.model.Post;
import timeline.model.SettingsItem;
import utils.GoooSharedPrefs;
import utils.ResponseParser;
import views.NotificationButton;

/**
 * The hub: the wrapper site's web view with the native panes (timeline, main content, cards, store
 * map) around it, the bottom bar, the drawer menu and the search field.
 */
public class MainActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "MainActivity";
    /**
     * Base of the site pages and API paths built here, e.g. HOME + "timeline" for the posts button
     * and HOME + "api/menu" for the menu request.
     */
    private static final String HOME = "http://www.store.example/wrapper/";
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera and gallery results
     * apart by them, after the barcode scanner's own results have been handled.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Set in onCreate; static helpers such as showInMainContent and mapLeaveClean call through it,
     * so they may run only after onCreate.
     */
    public static MainActivity mainActivity;
    public static WebView wv;
    static MyWebClient webClient;
    public static RelativeLayout topPanel;
    public static LinearLayout buttonPanel;
    public static NotificationButton buttonProduct, buttonSearch, buttonPosts, message, buttonProfile;
    public static RelativeLayout timeline_2;
    public static ListView timelineListView;
    public static TimelineListAdapter timelineAdapter;
    public static FrameLayout mainContent;
    public static RelativeLayout cardsFragmentView;
    public static CardFragment cardsFragment;
    public static SupportMapFragment mapFragment;
    public static LinearLayout mapButtons;
    public static DrawerLayout drawer;
    public static DrawerMenu drawerMenu;
    static View loader;
    static GoogleMap map;
    static Polyline directions;
    static Marker meMarker;

    public EditText txtSearch;
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<String> links = new ArrayList<>();
    public SearchAdapter adapter;
    public boolean running = false;

    /**
     * Cookie string sent as the Cookie header by the Volley requests and the uploads in this
     * class; null is sent as an empty string, and logout empties it.
     */
    public static String ALL_COOKIES = "";
    public static String userId = "";
    public static List<Post> postsList = new ArrayList<>();
    public static final String baseUrl = "http://www.store.example/wrapper/api/timeline";
    public static final String baseUrlNoApi = "http://www.store.example/wrapper/timeline";
    public static String timelineUrl = baseUrl;
    /**
     * URL the timeline was last reloaded from; loadTimelinePage derives each next page's URL from
     * it.
     */
    public static String tempTimelineUrl = baseUrl;
    /**
     * Highest page appended since the last reload; reloadTimeline sets it back to 0, and a page
     * sets it only after its posts were parsed.
     */
    public static int lastPage = 0;
    public static String empty_timeline_message, empty_timeline_link_label, empty_timeline_link;
    /**
     * Latest device position from the fused location client, or null before the first fix; the
     * location query parameters fall back to centarMape while it is null.
     */
    public static LatLng me_location;
    public static final LatLng centarMape = new LatLng(44.668653, 17.135238999999956);
    public static boolean walk = false;
    /**
     * Cleared by fromJSONStores on every result, including a null one, and by mapLeaveClean.
     */
    public static boolean mapLoadingInProgress = false;
    public static String last_stores_request;
    public static Post commentLocationPost;
    /**
     * Store behind each store marker on the map; the info window click asks for directions only
     * for markers found here, and removeStoreMarkers empties it together with the map.
     */
    public Map<Marker, Store> markers = new HashMap<>();
    /**
     * Path of the picture file to upload: set before the camera starts, because the camera writes
     * to that file and returns no path, or after a gallery picture was copied.
     */
    public static String realFilePath;
    /**
     * -1 means the picture belongs to no promotion; any other value is sent as promotion_id by
     * shareImage.
     */
    public static int promotion_id = -1;
    public static boolean isProfilePhotoChange = false;
    public static boolean isPrivatePost = false;
    public static boolean isnewPostUrl = false;
    /**
     * Page URL whose own query parameters shareImage copies into the post fields, used only while
     * isnewPostUrl is true.
     */
    public static String createPostWithParametersUrl;
    /** What MyWebClient adds to a page's url: not the page's own parameters. */
    private static final List<String> INJECTED_PARAMETERS = Arrays.asList("device", "android_device_token",
            "latitude", "longitude", "userLatitude", "userLongitude");
    public static AlertDialog imageSource;
    public static boolean firstLoad = false;
    public static boolean timelineLoaded = false;
    public static int calculatedShowRouteMargin = 0;
    /**
     * One callback per URL: a second addCallback for the same URL replaces the first.
     */
    public static Map<String, OnPageLoaded> callbacks = new HashMap<>();
    public static String SYMBOL_SEARCH = "Search";
    public static String SYMBOL_LOAD = "Loading...";
    public boolean showing = false;
    public GoogleApiClient googleApiClient;

    public interface OnPageLoaded {
        void loadedPage();
    }

    public static void addCallback(String url, OnPageLoaded callback) {
        callbacks.put(url, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        topPanel = (RelativeLayout) findViewById(R.id.topPanel);
        buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
        timeline_2 = (RelativeLayout) findViewById(R.id.timeline_2);
        timelineListView = (ListView) findViewById(R.id.timelineListView);
        mainContent = (FrameLayout) findViewById(R.id.mainContent);
        cardsFragmentView = (RelativeLayout) findViewById(R.id.cardsFragmentView);
        mapButtons = (LinearLayout) findViewById(R.id.mapButtons);
        loader = findViewById(R.id.mainLoader);
        txtSearch = (EditText) findViewById(R.id.txtSearch);

        // The site's pages run with JavaScript and DOM storage enabled, and the web view keeps
        // their cookies.
        wv = (WebView) findViewById(R.id.wv);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // The same client instance serves getCookie, which is why it is also kept in the static
        // webClient field.
        webClient = new MyWebClient(this);
        wv.setWebViewClient(webClient);

        setupBottomButtons();
        setupMapButtons();

        timelineAdapter = new TimelineListAdapter(this);
        timelineListView.setAdapter(timelineAdapter);
        listenForTimelineEnd();

        cardsFragment = new CardFragment();
        drawerMenu = new DrawerMenu();
        // commitNow adds both fragments synchronously, so the cards fragment and drawerMenu are
        // attached by the time onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cardsFragmentView, cardsFragment)
                .add(R.id.drawerPane, drawerMenu)
                .commitNow();
        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map stays hidden until other code shows it; getMapAsync hands the map to onMapReady
        // once it is ready.
        mapFragment.getView().setVisibility(View.GONE);
        mapFragment.getMapAsync(this);

        setupSearch();

        GCMRegistrator.register(this);

        // The client is only built here; once connected it reaches onConnected, which starts the
        // location updates.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Built once and reused: item 0 starts the camera, any other item opens the gallery, and
        // cancelling resets the post flags so the next picture starts without this one's purpose.
        imageSource = new AlertDialog.Builder(this)
                .setTitle("Add a picture")
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePicture();
                        } else {
                            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pick, REQUEST_GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resetPostFlags();
                    }
                })
                .create();

        // A link extra opens that page first; without one the home page loads.
        String link = getIntent().getStringExtra("link");
        wv.loadUrl(link != null ? link : HOME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent; without a link extra the current
        // page stays.
        setIntent(intent);
        String link = intent.getStringExtra("link");
        if (link != null) {
            wv.loadUrl(link);
        }
    }

    private void setupBottomButtons() {
        buttonProduct = (NotificationButton) findViewById(R.id.buttonProduct);
        buttonSearch = (NotificationButton) findViewById(R.id.buttonSearch);
        buttonPosts = (NotificationButton) findViewById(R.id.buttonPosts);
        message = (NotificationButton) findViewById(R.id.message);
        buttonProfile = (NotificationButton) findViewById(R.id.buttonProfile);
        // buttons and pages are parallel arrays, index i of one belonging to index i of the other,
        // so buttonPosts opens HOME + "timeline"; buttonFor maps the same names back, so the two
        // lists must stay in step.
        NotificationButton[] buttons = {buttonProduct, buttonSearch, buttonPosts, message, buttonProfile};
        final String[] pages = {"favorite-product", "total-search", "timeline", "inbox", "profile"};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so each listener keeps its own fixed URL.
            final String page = HOME + pages[i];
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The native panes are hidden first so the loaded page is not covered by the
                    // timeline, content or cards pane.
                    hideAllNativeFragments();
                    wv.loadUrl(page);
                }
            });
        }
    }

    private void setupMapButtons() {
        final View walkButton = findViewById(R.id.buttonWalk);
        final View driveButton = findViewById(R.id.buttonDrive);
        walkButton.setSelected(walk);
        driveButton.setSelected(!walk);
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // walk is true only for the walk button, so the two buttons' selected states are
                // always opposite.
                walk = v == walkButton;
                walkButton.setSelected(walk);
                driveButton.setSelected(!walk);
            }
        };
        walkButton.setOnClickListener(toggle);
        driveButton.setOnClickListener(toggle);
    }

    private void setupSearch() {
        // labels feeds the list; links must hold the URL for each label at the same index, because
        // a click reads links.get(position).
        adapter = new SearchAdapter(this, labels);
        ListView searchList = (ListView) findViewById(R.id.searchList);
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String link = links.get(position);
                // An empty link marks an entry with no page to open; the click is ignored and the
                // suggestions stay.
                if (link.length() > 0) {
                    clearSearchData();
                    hideAllNativeFragments();
                    wv.loadUrl(link);
                }
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field clears the suggestions; while running is true no second task
                // starts, so text typed during a request starts nothing until a later change.
                if (s.length() == 0) {
                    clearSearchData();
                } else if (!running) {
                    new GetSearchSuggestionsTask(MainActivity.this).execute(s.toString());
                }
            }
        });
    }

    public void clearSearchData() {
        // Both lists are cleared together so label and link positions stay aligned before the
        // adapter redraws.
        labels.clear();
        links.clear();
        adapter.notifyDataSetChanged();
    }

    private static Map<String, String> cookieHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Built when Volley asks for the headers, so it carries whatever ALL_COOKIES holds at that
        // moment; null becomes an empty header value.
        headers.put("Cookie", ALL_COOKIES == null ? "" : ALL_COOKIES);
        return headers;
    }

    private static void appendPosts(JSONObject response) throws JSONException {
        // A missing posts array throws to the caller; a single bad post is only logged and
        // skipped, so 9 valid posts out of 10 still show.
        JSONArray jArray = response.getJSONArray("posts");
        for (int i = 0; i < jArray.length(); i++) {
            try {
                postsList.add(new Post(jArray.getJSONObject(i)));
            } catch (JSONException e) {
                Log.d(TAG, "post skipped: " + e.getMessage());
            }
        }
    }

    private static final Response.ErrorListener LOG_ERROR = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by the requests here: a failure is logged and the loader hidden, so the
            // spinner does not stay up after an error.
            Log.d(TAG, "request failed: " + error);
            hideLoader();
        }
    };

    /**
     * GET of a JSON object with the cookie header; the listener runs only on success and LOG_ERROR
     * handles failures.
     */
    private static void getJson(String url, Response.Listener<JSONObject> listener) {
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null, listener, LOG_ERROR) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return cookieHeaders();
            }
        });
    }

    public static void reloadTimeline(final String apiUrl) {
        // Recorded before the request, so paging builds on this URL even while the response is
        // pending.
        tempTimelineUrl = apiUrl;
        getJson(apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A new list replaces the old one and paging starts over at 0 before the first
                    // page's posts go in; if parsing throws, the timeline shows empty instead of
                    // the earlier posts.
                    postsList = new ArrayList<>();
                    lastPage = 0;
                    appendPosts(response);
                } catch (JSONException e) {
                    Log.d(TAG, "timeline: " + e.getMessage());
                }
                // optString returns an empty string for a missing key, so absent messages leave no
                // text from an earlier timeline.
                empty_timeline_message = response.optString("empty_timeline_message");
                empty_timeline_link_label = response.optString("empty_timeline_link_label");
                empty_timeline_link = response.optString("empty_timeline_link");
                // Expiry state restarts from this moment: the adapter's clock and its
                // promotionExpiredMap begin fresh for the new posts.
                TimelineListAdapter.currentMilis = System.currentTimeMillis();
                timelineAdapter.promotionExpiredMap = new HashMap<>();
                timelineAdapter.notifyDataSetChanged();
                // A fresh scroll listener restarts its page count, matching the reset lastPage.
                listenForTimelineEnd();
                hideLoader();
            }
        });
    }

    /**
     * A new list gets a new listener, whose paging starts over; a page loads only after full
     * pages (10 posts each), as the promotion page's page * 10 + 1 rule with its header row.
     */
    private static void listenForTimelineEnd() {
        timelineListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Example: page 2 with 20 items loads page 2; with 17 items the last page was
                // short, so nothing more is requested.
                if (totalItemsCount == page * 10) {
                    loadTimelinePage(page);
                }
            }
        });
    }

    private static void loadTimelinePage(final int page) {
        // Strips any page parameter and then a trailing separator: "timeline?page=2&type=a"
        // becomes "timeline?type=a", and "timeline?type=a&page=2" becomes "timeline?type=a&", then
        // "timeline?type=a"; the lookbehind leaves names such as subpage alone.
        String url = tempTimelineUrl.replaceAll("(?<=[?&;])page=.*?($|[&;])", "").replaceAll("[?&;]$", "");
        // Joined with & when a query remains, else with ?: "timeline?type=a" gives
        // "timeline?type=a&page=3", and a bare baseUrl gives ".../api/timeline?page=3".
        url += (url.contains("?") ? "&" : "?") + "page=" + page;
        showLoader();
        getJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    appendPosts(response);
                    // lastPage moves only when the page's posts array was read; on a JSONException
                    // it keeps its previous value.
                    lastPage = page;
                } catch (JSONException e) {
                    Log.d(TAG, "timeline page: " + e.getMessage());
                }
                timelineAdapter.notifyDataSetChanged();
                hideLoader();
            }
        });
    }

    /**
     * Hides the timeline, content and cards panes, leaving the map and the web view as they are.
     */
    public static void hideAllNativeFragments() {
        timeline_2.setVisibility(View.GONE);
        mainContent.setVisibility(View.GONE);
        cardsFragmentView.setVisibility(View.GONE);
    }

    public static String injectDeviceAndRegId(String url) {
        // Adds the device type and GCMRegistrator's registration id: ".../page" becomes
        // ".../page?device=Android&android_device_token=<id>", and a URL with a query gets &
        // instead; INJECTED_PARAMETERS lists these names so shareImage does not copy them into
        // post fields.
        return url + (url.contains("?") ? "&" : "?") + "device=Android&android_device_token=" + GCMRegistrator.getRegid();
    }

    public static String injectLocationReturnString(String url) {
        // Without a fix the map's default centre is sent; the same coordinates go out twice, as
        // latitude/longitude and as userLatitude/userLongitude.
        LatLng position = me_location != null ? me_location : centarMape;
        return url + (url.contains("?") ? "&" : "?") + "latitude=" + position.latitude + "&longitude=" + position.longitude
                + "&userLatitude=" + position.latitude + "&userLongitude=" + position.longitude;
    }

    public static void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    public static void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    public static void showButtons() {
        mapButtons.setVisibility(View.VISIBLE);
    }

    public static void hideButtons() {
        mapButtons.setVisibility(View.GONE);
    }

    public static String getCookie(String siteName, String cookieName) {
        // Delegates to the web client created in onCreate, so it needs onCreate to have run.
        return webClient.getCookie(siteName, cookieName);
    }

    private static NotificationButton buttonFor(String page) {
        // The names are the ones setupBottomButtons pairs with each button; an unknown name
        // returns null and its icon is skipped.
        switch (page) {
            case "favorite-product":
                return buttonProduct;
            case "total-search":
                return buttonSearch;
            case "timeline":
                return buttonPosts;
            case "inbox":
                return message;
            case "profile":
                return buttonProfile;
            default:
                return null;
        }
    }

    public static void setupBottomMenu() {
        // One response updates both the bottom badges and the drawer items; user_id is read first,
        // so a response without it changes nothing.
        getJson(HOME + "api/menu", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    userId = response.getString("user_id");
                    JSONArray icons = response.getJSONArray("icons");
                    for (int i = 0; i < icons.length(); i++) {
                        MenuIcon icon = new MenuIcon(icons.getJSONObject(i));
                        NotificationButton button = buttonFor(icon.getIconFor());
                        if (button == null) {
                            continue;
                        }
                        // The count arrives as text: "0" clears the badge, any other value colours
                        // it and animates that number.
                        if ("0".equals(icon.getNotificationNumber())) {
                            button.reset();
                        } else {
                            button.setupBackground(icon.getNotificationColor());
                            button.animate(icon.getNotificationNumber());
                        }
                    }
                    JSONArray items = response.getJSONArray("items");
                    // The drawer list is replaced, not merged; a JSONException on a later item
                    // leaves it holding only the items read so far, and updateMenu is then
                    // skipped.
                    drawerMenu.settingsItems.clear();
                    for (int i = 0; i < items.length(); i++) {
                        drawerMenu.settingsItems.add(new SettingsItem(items.getJSONObject(i)));
                    }
                    drawerMenu.updateMenu();
                } catch (JSONException e) {
                    Log.d(TAG, "menu: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Clears the main content pane and shows the fragment in it, or only empties it for null.
     */
    private static void showInMainContent(Fragment fragment) {
        FragmentManager manager = mainActivity.getSupportFragmentManager();
        // commitNowAllowingStateLoss runs each transaction at once, also after the activity state
        // was saved, so the old fragment is gone before the views are cleared and the new one
        // added.
        Fragment old = manager.findFragmentById(R.id.mainContent);
        if (old != null) {
            manager.beginTransaction().remove(old).commitNowAllowingStateLoss();
        }
        // removeAllViews also drops views added directly, such as the promotion list from
        // setupCreatePost, which no fragment owns.
        mainContent.removeAllViews();
        if (fragment != null) {
            manager.beginTransaction().add(R.id.mainContent, fragment).commitNowAllowingStateLoss();
        }
        mainContent.setVisibility(View.VISIBLE);
    }

    public static void setupCreatePost() {
        // GET of the promotion list with the cookie header; errors go to LOG_ERROR.
        AppController.getInstance().addToRequestQueue(new JsonArrayRequest(HOME + "api/promotions", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    List<Promotion> promotions = ResponseParser.parsePromotions(response);
                    PromoExpandableAdapter promoAdapter = new PromoExpandableAdapter(mainActivity, promotions);
                    promoAdapter.currentMilis = System.currentTimeMillis();
                    // Choosing a promotion keeps its id for shareImage and opens the camera /
                    // gallery dialog; the id lasts until resetPostFlags.
                    promoAdapter.setListener(new PromoExpandableAdapter.OnCameraSelected() {
                        @Override
                        public void promotionSelected(int id, boolean isInvitation) {
                            promotion_id = id;
                            imageSource.show();
                        }
                    });
                    ExpandableListView list = new ExpandableListView(mainActivity);
                    list.setAdapter(promoAdapter);
                    // Null empties the pane and makes it visible, so the list is added to a clean,
                    // visible pane.
                    showInMainContent(null);
                    mainContent.addView(list);
                } catch (JSONException e) {
                    Log.d(TAG, "promotions: " + e.getMessage());
                }
                hideLoader();
            }
        }, LOG_ERROR) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return cookieHeaders();
            }
        });
    }

    public void displaySinglePromotion(int id) {
        // The timeline API filtered by promotion_id; only the first entry of promotion_details is
        // shown, and an empty array leaves the screen as it was.
        getJson(baseUrl + "?promotion_id=" + id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Promotion> promotions = ResponseParser.parsePromotions(response.getJSONArray("promotion_details"));
                    if (!promotions.isEmpty()) {
                        SinglePromotionDetails details = new SinglePromotionDetails();
                        details.promotion = promotions.get(0);
                        // The timeline pane is hidden so it does not sit over the details pane.
                        timeline_2.setVisibility(View.GONE);
                        showInMainContent(details);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "promotion: " + e.getMessage());
                }
                hideLoader();
            }
        });
    }

    public void takePicture() {
        try {
            // A unique file in the app's pictures directory; its path is saved before the camera
            // starts, because the camera writes into EXTRA_OUTPUT and returns no path, and if the
            // file cannot be created no camera starts.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File photo = File.createTempFile("post_", ".jpg", dir);
            realFilePath = photo.getAbsolutePath();
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (IOException e) {
            Log.d(TAG, "camera file: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns non-null only for the scanner's request, so scan results are
        // handled first; a cancelled scan has null contents and loads nothing.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            if (scan.getContents() != null) {
                // The scanned text is URL-encoded so characters such as & or spaces stay inside
                // the code parameter.
                wv.loadUrl(HOME + "barcode/result?code=" + Uri.encode(scan.getContents()));
            }
            return;
        }
        // A camera or gallery that gave no picture ends this picture's purpose, so the next pick
        // starts with no promotion, private or profile flag.
        if (resultCode != RESULT_OK) {
            resetPostFlags();
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            try {
                // The gallery returns a content URI; its bytes are copied into a file because
                // UploadTask reads the picture from a file path, and a failed copy is logged with
                // nothing further done.
                File copy = File.createTempFile("post_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                InputStream in = getContentResolver().openInputStream(data.getData());
                copyStream(in, new FileOutputStream(copy));
                realFilePath = copy.getAbsolutePath();
            } catch (IOException e) {
                Log.d(TAG, "gallery: " + e.getMessage());
                return;
            }
        }
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) {
            // A profile picture uploads at once with no extra fields and then opens the profile
            // page; any other picture hides the web view and continues in PostLocationFragment.
            if (isProfilePhotoChange) {
                Map<String, String> fields = new LinkedHashMap<>();
                new UploadTask(HOME + "api/profile-image", fields, HOME + "profile").execute(realFilePath);
            } else {
                wv.setVisibility(View.GONE);
                showInMainContent(new PostLocationFragment());
            }
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, then closes both streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    public static void shareImage(String path, String title, String comment, LatLng position) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Page parameters go in first, skipping names in INJECTED_PARAMETERS:
        // "...?store_id=5&device=Android&latitude=1" adds only store_id=5.
        if (isnewPostUrl && createPostWithParametersUrl != null) {
            Uri page = Uri.parse(createPostWithParametersUrl);
            for (String name : page.getQueryParameterNames()) {
                if (!INJECTED_PARAMETERS.contains(name)) {
                    fields.put(name, page.getQueryParameter(name));
                }
            }
        }
        // Later puts overwrite same-named page parameters, and the LinkedHashMap keeps this order
        // in the upload: page fields, title, comment, position, promotion_id, private.
        fields.put("title", title);
        // A null comment is sent as an empty string; without a position no latitude or longitude
        // is sent at all.
        fields.put("comment", comment == null ? "" : comment);
        if (position != null) {
            fields.put("latitude", String.valueOf(position.latitude));
            fields.put("longitude", String.valueOf(position.longitude));
        }
        if (promotion_id != -1) {
            fields.put("promotion_id", String.valueOf(promotion_id));
        }
        fields.put("private", isPrivatePost ? "1" : "0");
        showLoader();
        // On success the upload opens the timeline page, not its API URL.
        new UploadTask(HOME + "api/create-post", fields, baseUrlNoApi).execute(path);
    }

    /**
     * Posts the picture with its fields as a multipart form; on success loads the given page.
     */
    private static class UploadTask extends AsyncTask<String, Void, String> {
        private final String url;
        private final Map<String, String> fields;
        private final String nextPage;

        UploadTask(String url, Map<String, String> fields, String nextPage) {
            this.url = url;
            this.fields = fields;
            this.nextPage = nextPage;
        }

        @Override
        protected String doInBackground(String... paths) {
            // The current time makes the boundary; every part starts with --boundary, and the body
            // ends with --boundary--.
            String boundary = "----upload" + System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // The same cookie string as the Volley requests is set on the connection by hand.
                connection.setRequestProperty("Cookie", ALL_COOKIES == null ? "" : ALL_COOKIES);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    // Each field becomes a text part named after its key, UTF-8 encoded.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
                }
                File image = new File(paths[0]);
                // The picture follows as the part named image, with the file's own name and type
                // image/jpeg; paths[0] is the only path read.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                        + image.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(image);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                // Any status but 200 counts as failure and returns null, as does an IOException.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // The \A delimiter makes the whole body a single token; an empty body yields "" so
                // a success stays non-null.
                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            } catch (IOException e) {
                Log.d(TAG, "upload: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Loader and post flags are reset whether the upload worked or not; only on success is
            // the content pane emptied and hidden and nextPage loaded.
            hideLoader();
            resetPostFlags();
            if (result != null) {
                showInMainContent(null);
                mainContent.setVisibility(View.GONE);
                wv.loadUrl(nextPage);
            }
        }
    }

    /**
     * The picture's purpose (promotion, private, page parameters, profile picture) lasts one pick:
     * it ends with the upload, a cancelled dialog or a camera / gallery that gave no picture.
     */
    private static void resetPostFlags() {
        promotion_id = -1;
        isPrivatePost = false;
        isnewPostUrl = false;
        isProfilePhotoChange = false;
        createPostWithParametersUrl = null;
    }

    public void startBarCodeScanner() {
        // Scans in the portrait capture activity with the orientation locked; the result comes
        // back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.setOrientationLocked(true);
        integrator.initiateScan();
    }

    public void checkLocationServices() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both the GPS and the network provider are off and showing
        // is false; showing is set here, so later calls add no second dialog while it stays set.
        if (!showing && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showing = true;
            new AlertDialog.Builder(this)
                    .setMessage("Location services are turned off")
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location, when there is one, is applied at once so the marker and the
        // location parameters need not wait for the first update.
        Location last = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (last != null) {
            onLocationChanged(last);
        }
        // High-accuracy updates every 10000 ms, i.e. 10 seconds, delivered to onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000), this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "location client failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates the shared position read by injectLocationReturnString and the directions
        // request, then moves or creates the marker.
        me_location = new LatLng(location.getLatitude(), location.getLongitude());
        setupMeMarker();
    }

    public void setupMeMarker() {
        // Runs from both onMapReady and onLocationChanged; whichever of map and position arrives
        // second creates the marker.
        if (map == null || me_location == null) {
            return;
        }
        // One marker per map: created once, then only moved.
        if (meMarker == null) {
            meMarker = map.addMarker(new MarkerOptions().position(me_location).title("me"));
        } else {
            meMarker.setPosition(me_location);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The reference is dropped so setupMeMarker below adds the marker to this map instead of
        // moving one it may not hold.
        meMarker = null;
        map.setInfoWindowAdapter(new CustomInfoAdapter(this));
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true for the user's own marker consumes the click so no info window
                // opens; store markers fall through to the default info window built by
                // CustomInfoAdapter.
                return marker.equals(meMarker);
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Only store markers start a directions request, from the current position to the
                // store.
                if (markers.containsKey(marker)) {
                    new GetDirectionsTask(me_location, marker.getPosition()).execute();
                }
            }
        });
        // The camera starts on the default centre at zoom 7 until other code moves it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(centarMape, 7f));
        setupMeMarker();
    }

    public static void clearDirections() {
        // At most one route is kept; it is removed from the map and the reference cleared.
        if (directions != null) {
            directions.remove();
            directions = null;
        }
    }

    public static void drawRoute(List<LatLng> points) {
        // The old route goes even when map is null, so a missing map leaves no route instead of an
        // outdated one.
        clearDirections();
        if (map != null) {
            // Drawn 8 pixels wide in blue through the points in their given order.
            directions = map.addPolyline(new PolylineOptions().addAll(points).width(8).color(Color.BLUE));
        }
    }

    public static void mapLeaveClean() {
        // Leaving the map removes the store markers and the route, allows a new store request and
        // unlocks the drawer.
        mainActivity.removeStoreMarkers();
        clearDirections();
        mapLoadingInProgress = false;
        switchDragging(true);
    }

    public static void switchDragging(boolean enabled) {
        // false locks the drawer closed so it cannot be swiped open; true unlocks it.
        drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void fromJSONStores(String result) {
        // Cleared before any check, so a null or unreadable result still allows the next store
        // request.
        mapLoadingInProgress = false;
        if (result == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(result);
            ArrayList<Store> stores = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                stores.add(new Store(array.getJSONObject(i)));
            }
            // fillStores runs only after every store was read, so a JSONException leaves the
            // existing markers unchanged.
            fillStores(stores);
        } catch (JSONException e) {
            Log.d(TAG, "stores: " + e.getMessage());
        }
    }

    private void removeStoreMarkers() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
    }

    public void fillStores(ArrayList<Store> stores) {
        // Without a map nothing changes, not even the old markers.
        if (map == null) {
            return;
        }
        removeStoreMarkers();
        for (Store store : stores) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(store.latitude, store.longitude))
                    .title(store.name)
                    .icon(BitmapDescriptorFactory.fromResource(store.isStatusIconRed ? R.drawable.marker_store : R.drawable.marker_product)));
            // Kept so the info window click can tell store markers from the user's marker.
            markers.put(marker, store);
        }
    }

    public void logout() {
        // Clears the web view cookies, the cookie string, the user id, the timeline posts, the
        // drawer items and the shared preferences.
        CookieManager.getInstance().removeAllCookies(null);
        ALL_COOKIES = "";
        userId = "";
        postsList = new ArrayList<>();
        timelineAdapter.notifyDataSetChanged();
        drawerMenu.settingsItems.clear();
        drawerMenu.updateMenu();
        GoooSharedPrefs.getPreferences().clear();
    }

    public void startNativeShare(String url, String message) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Example: message "Look" and url "u" give "Look u"; a null message sends the url alone.
        send.putExtra(Intent.EXTRA_TEXT, message == null ? url : message + " " + url);
        startActivity(Intent.createChooser(send, "Share"));
    }

    public void startFacebookAuthentication() {
        // Opens the page now shown in the web view with ACTION_VIEW, outside this activity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wv.getUrl())));
    }
}
