/*
 * Drives the app's embedded WebView for the store site and keeps the native screen in step with
 * the page being loaded. It works through the static views and state it imports from MainActivity:
 * shouldOverrideUrlLoading first reloads wrapper-host links with device, token and location
 * parameters, and onPageStarted then picks the layout, native action or fragment that matches the
 * URL. onPageFinished caches cookies, sizes the map view, fires any callback registered for that
 * URL and decides whether the WebView becomes visible. A nested chrome client turns specially
 * prefixed console messages from the shop page into Store objects for the activity.
 */
package activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import gcm.GCMRegistrator;

import java.net.URLDecoder;
import java.util.ArrayList;

import model.Store;

import org.json.JSONArray;

import tasks.PostStoresRequestTask;

import static activities.MainActivity.*;

final class MyWebClient extends WebViewClient {

    private static final String TAG = "[" + MyWebClient.class.getSimpleName() + "]";

    private final MainActivity mainActivity;
    /**
     * When set, onPageStarted returns at once and onPageFinished returns early and clears it, so
     * one page load passes without any layout or visibility changes.
     */
    public boolean stopLoading=false;
    /**
     * Set by onPageStarted and cleared at the end of onPageFinished; while it is false,
     * onPageFinished also does the timeline and promotion handling itself, covering a finish that
     * had no handled start.
     */
    private boolean isRequestStarted;

    MyWebClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        // The chrome client is installed on the shared WebView as soon as this client is built, so
        // console messages are routed from the first page on.
        wv.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "Page override : " + url);
        // Returning true tells the WebView to drop this URL because injectLocation has already
        // started loading a new one; false lets the original load go ahead.
        return injectLocation(url);
    }

    private boolean injectLocation(String url) {
        boolean result = true;
        // The bare wrapper root, with or without a trailing slash, is never rewritten; any other
        // http or https URL on the store host can be.
        if (isWrapperHost(url) && !url.equals("http://www.store.example/wrapper/")&&!url.equals("http://www.store.example/wrapper")) {
            if (!url.contains("latitude") && url.contains("?")) {
                if (me_location != null) {
                    firstLoad = true;
                    wv.loadUrl(url + "&device=Android&android_device_token=" + GCMRegistrator.getRegid() + "&latitude=" + me_location.latitude + "&longitude=" + me_location.longitude + "&userLatitude=" + me_location.latitude + "&userLongitude=" + me_location.longitude);
                } else {
                    // With no user location, only map pages get coordinates, and those come from
                    // centarMape; other query URLs load unchanged.
                    if (url.contains("map")) {
                        firstLoad = true;
                        wv.loadUrl(url + "&device=Android&android_device_token=" + GCMRegistrator.getRegid() + "&latitude=" + centarMape.latitude + "&longitude=" + centarMape.longitude + "&userLatitude=" + centarMape.latitude + "&userLongitude=" + centarMape.longitude);
                    } else {
                        result = false;
                    }
                }
            } else if (!url.contains("latitude") && !url.contains("?")) {
                if (me_location != null) {
                    firstLoad = true;
                    // The URL has no query yet, so "?" opens one; the stray "&" after it adds an
                    // empty parameter. Without a location this form is never rewritten.
                    wv.loadUrl(url + "?&device=Android&android_device_token=" + GCMRegistrator.getRegid() + "&latitude=" + me_location.latitude + "&longitude=" + me_location.longitude + "&userLatitude=" + me_location.latitude + "&userLongitude=" + me_location.longitude);
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    private static boolean isWrapperHost(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.store.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("PROGRESS", "GOOOO Page started : " + url);

        if(stopLoading)
        {
            Log.d(TAG, "onPageStarted - stop loading");
            return;
        }

        isRequestStarted = true;

        // The WebView stays hidden from each page start until onPageFinished shows it again, and
        // only for the page types it allows.
        wv.setVisibility(View.GONE);

        // The scanner replaces the page: loading is stopped before the native barcode scanner is
        // launched.
        if (url.contains("barcode/scan")) {
            view.stopLoading();
            mainActivity.startBarCodeScanner();
        }

        // Card pages are shown in the native cards fragment, which loads its own data through
        // getCards, with the timeline, main content and WebView hidden.
        if (url.contains("cards")) {
            timeline_2.setVisibility(View.GONE);
            cardsFragmentView.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
            wv.setVisibility(View.GONE);
            showHeaderAndFooter();
            cardsFragmentView.setVisibility(View.VISIBLE);
            cardsFragment.getCards();
        }

        //Open app on Play Store
        if (url.contains("market://details?id=com.example.store")) {
            // The market link is stopped and opened as an https Play Store page in an external
            // viewer; each other URL goes on to the routing below.
            view.stopLoading();
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.store")));
        } else {
            setUpBottomButtons(url);

            // A timeline URL without promotion_id is handed to the native timeline list, which
            // loads the API form of the URL. Example: ".../wrapper/timeline?page=2" becomes
            // ".../wrapper/api/timeline?page=2". String.replace changes every "timeline" in the
            // URL, not only the first.
            if (url.contains("timeline") && !url.contains("promotion_id")) {
                Log.d(TAG, "timeline and not promotion");
                timelineLoaded = true;
                hideButtons();

                timeline_2.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                showHeaderAndFooter();

                String urlWithApi = url;
                if (!url.contains("api/")) {
                    urlWithApi = url.replace("timeline", "api/timeline");
                }

                reloadTimeline(urlWithApi);
                // tempTimelineUrl holds the API URL that was last loaded for the timeline.
                tempTimelineUrl = urlWithApi;
                wv.setVisibility(View.GONE);
                buttonPosts.setSelected(true);
            } else {
                //Let the user pick a new profile image
                if (url.contains("change-profile-image")) {
                    // Each image-post URL stops the page and opens the image source chooser; the
                    // flags set here tell the later image handling whether the result is a profile
                    // photo, a private post or a plain post.
                    wv.stopLoading();
                    isProfilePhotoChange = true;
                    isnewPostUrl = false;
                    imageSource.show();
                }

                if (url.contains("create-private-post")) {
                    wv.stopLoading();
                    promotion_id = -1;
                    isPrivatePost = true;
                    isnewPostUrl = false;
                    imageSource.show();
                }

                if (url.contains("create-free-post")) {
                    Log.d(TAG, "create post url - " + url);

                    wv.stopLoading();
                    promotion_id = -1;
                    isnewPostUrl = false;

                    imageSource.show();
                }

                // "new-post?type=gallery_camera" and "new-post?type=camera" never both match,
                // because the second needs "camera" right after "type=". The full URL is kept in
                // createPostWithParametersUrl so its parameters can go with the post.
                if (url.contains("new-post?type=gallery_camera")) {
                    Log.d(TAG, "create new post url - " + url);

                    wv.stopLoading();
                    promotion_id = -1;
                    createPostWithParametersUrl = url;
                    isnewPostUrl = true;
                    imageSource.show();
                }

                if (url.contains("new-post?type=camera")) {
                    Log.d(TAG, "create camera only post url - " + url);

                    wv.stopLoading();
                    promotion_id = -1;
                    createPostWithParametersUrl = url;
                    isnewPostUrl = true;
                    // The camera-only variant skips the source chooser and starts the camera
                    // directly.
                    mainActivity.takePicture();
                }

                Log.d(TAG, "ME_LOCATION " + me_location);
                mainActivity.checkLocationServices();

                // Each non-timeline page start reconnects the Google API client when it is not
                // connected; the login, register, public and root pages below disconnect it again.
                connect();
                mainActivity.setupMeMarker();

                // Leaving the map restores the padded layout and clears map state, so the map and
                // its buttons are hidden on every other page.
                if (!url.contains("/map")) {
                    sizeRestorePadding();
                    mapLeaveClean();
                }

                // commentLocationPost survives only when the URL contains both "/map" and
                // "product"; any other page clears it.
                if (!url.contains("/map") || !url.contains("product")) {
                    commentLocationPost = null;
                }

                mainActivity.showing = false;

                // Both placeholder symbols come URL-encoded in cookies of the wrapper site; any
                // failure, such as a missing cookie, is ignored and the previous values stay in
                // place.
                try {
                    //Decoding symbols from cookies
                    SYMBOL_SEARCH = URLDecoder.decode(MainActivity.getCookie("http://www.store.example/wrapper/", "search"), "UTF-8");
                    SYMBOL_LOAD = URLDecoder.decode(MainActivity.getCookie("http://www.store.example/wrapper/", "loading"), "UTF-8");
                } catch (Exception e) {
                }

                //Setting placeholder
                mainActivity.txtSearch.setHint(SYMBOL_SEARCH);

                showLoader();

                // publicPage=1 pages fill the screen with no header, footer or location client.
                if (url.contains("publicPage=1")) {
                    sizeRestoreFull();
                    hideHeaderAndFooter();
                    disconnect();
                } else if (url.contains("timeline?promotion_id")) {
                    Uri uri = Uri.parse(url);
                    String promotionId = uri.getQueryParameter("promotion_id");

                    try {
                        // A non-numeric or missing promotion_id only prints the stack trace, and
                        // the layout is left as it is.
                        int id = Integer.parseInt(promotionId);
                        mainActivity.displaySinglePromotion(id);
                        showHeaderAndFooter();
                        wv.setVisibility(View.GONE);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }


                } else if (url.startsWith("http://www.store.example/wrapper/lng") || url.startsWith("http://www.store.example/wrapper/tearms")) {
                    //Language and terms pages keep the current layout
                } else {
                    if (url.startsWith("http://www.store.example/wrapper/login")) {
                        sizeRestoreFull();
                        hideHeaderAndFooter();
                        disconnect();
                    } else if (url.startsWith("http://www.store.example/wrapper/logout")) {
                        sizeRestoreFull();
                        hideHeaderAndFooter();
                        disconnect();
                        mainActivity.logout();
                    } else if (url.startsWith("http://www.store.example/wrapper/register")) {
                        sizeRestoreFull();
                        hideHeaderAndFooter();
                        disconnect();
                    } else if (url.equals("http://www.store.example/wrapper/")) {
                        sizeRestoreFull();
                        hideHeaderAndFooter();
                        disconnect();
                    } else if (url.equals("http://www.store.example/wrapper")) {
                        sizeRestoreFull();
                        hideHeaderAndFooter();
                        disconnect();
                    }
                    //Facebook login
                    else if (url.startsWith("https://www.facebook.com") || url.startsWith("https://m.facebook.com")) {
                        sizeRestoreFull();
                        hideHeaderAndFooter();
                        wv.stopLoading();
                        mainActivity.startFacebookAuthentication();
                    } else if (url.contains("native-share")) {
                        // The shared link and text are read from the "url" and "message" query
                        // parameters and passed to the native share sheet.
                        Uri uri = Uri.parse(url);

                        String parametar_url = uri.getQueryParameter("url");
                        String parametar_message = uri.getQueryParameter("message");

                        wv.stopLoading();
                        mainActivity.startNativeShare(parametar_url, parametar_message);
                    }
                }
            }
        }
    }

    private void sizeResize() {

        Log.d(TAG, "SIZE RESIZE");

        //Show map fragment
        mapFragment.getView().setVisibility(View.VISIBLE);
        showButtons();

        Display display = mainActivity.getWindowManager().getDefaultDisplay();

        // The WebView strip above the map is about a quarter of the screen width. Example: width
        // 1080 gives (int) 272.808 = 272, plus 6 = 278 pixels.
        int webViewHeight = (int) (display.getWidth() * 0.2526) + 6;

        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, webViewHeight);
        // That strip height is also saved for other code as calculatedShowRouteMargin.
        calculatedShowRouteMargin = webViewHeight;

        rLayoutParams.topMargin = topPanel.getMeasuredHeight();
        wv.setLayoutParams(rLayoutParams);

        //======================= MAP FRAGMENT SIZE ===========================

        RelativeLayout.LayoutParams rLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, webViewHeight);
        rLayoutParams2.topMargin = topPanel.getMeasuredHeight() + webViewHeight;
        // The map fills what remains. Example: display height 1920, status bar 63, strip 278, top
        // panel 150, button panel 140 gives 1920 - 63 - 278 - 150 - 140 = 1289 pixels.
        rLayoutParams2.height = display.getHeight() - getStatusBarHeight() - webViewHeight - topPanel.getMeasuredHeight() - buttonPanel.getMeasuredHeight();
        mapFragment.getView().setLayoutParams(rLayoutParams2);

        //================ BUTTONS ON MAP =========================

        RelativeLayout.LayoutParams buttonsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, webViewHeight);
        // The map buttons start at the same top edge as the map and are right-aligned with a
        // 4-pixel margin.
        buttonsLayout.topMargin = topPanel.getMeasuredHeight() + webViewHeight;
        buttonsLayout.rightMargin = 4;

        mapButtons.setGravity(Gravity.RIGHT);
        mapButtons.setLayoutParams(buttonsLayout);

        //================ GRID FRAGMENT ===============================

        RelativeLayout.LayoutParams rLayoutParamsGrid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The cards fragment takes the whole area between the panels, with no strip above it.
        rLayoutParamsGrid.height = display.getHeight() - getStatusBarHeight() - topPanel.getMeasuredHeight() - buttonPanel.getMeasuredHeight();
        rLayoutParamsGrid.topMargin = topPanel.getMeasuredHeight();

        cardsFragment.getView().setLayoutParams(rLayoutParamsGrid);
    }

    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = mainActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the window's visible frame is taken as the status bar height.
        return rectangle.top;
    }

    /**
     * Gives the WebView the full parent area and hides the map and its buttons; callers hide the
     * header and footer themselves.
     */
    private void sizeRestoreFull() {
        Log.d(TAG, "SIZE RESTORE FULL");

        mapFragment.getView().setVisibility(View.GONE);
        hideButtons();

        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(rLayoutParams);
    }

    public void sizeRestorePadding() {
        Log.d(TAG, "SIZE RESTORE");

        mapFragment.getView().setVisibility(View.GONE);
        hideButtons();
        Display display = mainActivity.getWindowManager().getDefaultDisplay();

        // Measured heights stay 0 until the panels have been laid out, so the WebView's size is
        // left alone until then; the header and footer are shown either way.
        if (topPanel.getMeasuredHeight() != 0) {
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rLayoutParams.topMargin = topPanel.getMeasuredHeight();
            rLayoutParams.bottomMargin = buttonPanel.getMeasuredHeight();

            // Unlike sizeResize, this height does not take off the status bar.
            rLayoutParams.height = display.getHeight() - topPanel.getMeasuredHeight() - buttonPanel.getMeasuredHeight();

            wv.setLayoutParams(rLayoutParams);
        }

        showHeaderAndFooter();
    }

    private void showHeaderAndFooter() {
        //showing header
        topPanel.setVisibility(View.VISIBLE);
        //showing footer
        buttonPanel.setVisibility(View.VISIBLE);
    }

    private void hideHeaderAndFooter() {
        //hiding header
        topPanel.setVisibility(View.GONE);
        //hiding footer
        buttonPanel.setVisibility(View.GONE);
    }

    /**
     * Both connect and disconnect check the current state first, so calling them again has no
     * effect.
     */
    private void connect() {
        Log.d(TAG, "CONNECT");
        if (!mainActivity.googleApiClient.isConnected()) {
            mainActivity.googleApiClient.connect();
        }
    }

    private void disconnect() {
        if (mainActivity.googleApiClient.isConnected()) {
            mainActivity.googleApiClient.disconnect();
        }
    }

    @Override
    public void onPageFinished(WebView view, final String url) {

        if(stopLoading) {
            Log.d("PROGRESS", "stop loading");
            // The flag is consumed here, so only the one load that started while it was set is
            // skipped.
            stopLoading = false;
            isRequestStarted = false;
            return;
        }

        // ALL_COOKIES is refreshed after every real page; about:blank keeps the last value.
        if (!url.equals("about:blank")) {
            getAndSaveAllCookies(url);
        }
        else
        {
            Log.d("SAM","onPageFinished blankPage");
        }

        if (url != null && !url.contains("/map")) {
            mapLeaveClean();
            hideLoader();
        }

        // The page's loadImages JavaScript function is called after each finished load, for every
        // page type.
        wv.loadUrl("javascript:loadImages();");

        setupBottomMenu();

        // Map pages get the split layout, dragging turned off, and a task that fetches store
        // markers for this URL.
        if (url != null && url.contains("/map")) {
            sizeResize();

            switchDragging(false);

            Log.d("POST_MARKERS", url);
            new PostStoresRequestTask(mainActivity).execute(url);
        }

        Log.d("PROGRESS", "Finished :" + url);

        // Callbacks are keyed by the exact URL and removed before use, so each one fires once; the
        // 100 ms delay runs it on the WebView's thread after the finish handling.
        if (callbacks.containsKey(url)) {
            Log.d("PROGRESS", "Callback :" + url);
            final MainActivity.OnPageLoaded callback = callbacks.remove(url);

            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    callback.loadedPage();
                }
            }, 100);
        }

        // Only pages that are not new-post, create-post, promotion, timeline or cards pages become
        // visible, 100 ms later; those others stay hidden because native views show their content.
        if (!url.contains("new-post") && !url.contains("create-post") && !url.contains("promotion_id") && !url.contains("timeline") && !url.contains("wrapper/cards")) {
            Log.d(TAG, "WEBVIEW handler - " + url);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideLoader();
                    wv.setVisibility(View.VISIBLE);
                }
            }, 100);
        } else {
            Log.d(TAG, "WEBVIEW handler else - " + url);

        }

        // Create-post pages swap the WebView for the native main content and its post form.
        if (url.contains("create-post")) {
            wv.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);

            setupCreatePost();
        }

        // The native timeline is visible exactly when the URL contains "timeline"; the promotion
        // check just after hides it again for single promotions.
        if (url.contains("timeline")) {
            wv.setVisibility(View.GONE);
            timeline_2.setVisibility(View.VISIBLE);
        } else {
            timeline_2.setVisibility(View.GONE);
        }

        if (url.contains("timeline?promotion_id")){
            wv.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);
            timeline_2.setVisibility(View.GONE);
        }

        if(!isRequestStarted) {

            if (url.contains("timeline") && !url.contains("promotion_id")) {
                timelineLoaded = true;
                timeline_2.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                showHeaderAndFooter();

                // Unlike onPageStarted, this always rewrites to "api/timeline", even when the URL
                // already has "api/".
                String apiUrl = url.replace("timeline", "api/timeline");
                reloadTimeline(apiUrl);
                tempTimelineUrl = apiUrl;
                wv.setVisibility(View.GONE);
            }

            if (url.contains("timeline?promotion_id")) {
                Uri uri = Uri.parse(url);
                String promotionId = uri.getQueryParameter("promotion_id");

                try {
                    int id = Integer.parseInt(promotionId);
                    mainActivity.displaySinglePromotion(id);
                    showHeaderAndFooter();
                    wv.setVisibility(View.GONE);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            }
        }

        // Cleared here so the next finish without its own start is handled by the fallback above.
        isRequestStarted = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(mainActivity != null) {
            Log.e("FAILING_URL",failingUrl);
            Log.e("FAILING_URL",description);
            Log.e("FAILING_URL", "eCode - " + errorCode);

            if (!failingUrl.contains("market://")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setMessage("Please check your network")
                        .setTitle("No internet connection")
                        .setCancelable(false)
                        .setPositiveButton("Retry",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        wv.reload();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Reads the cookie header for siteName and returns the text after the first "=" of the last
     * pair containing CookieName, or null if there are no cookies or no match. Example: "lang=en;
     * search=Find" with "search" gives "Find". Matching is by substring, so a name inside another
     * cookie's name or value also matches.
     */
    public String getCookie(String siteName, String CookieName) {
        String CookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies == null) return null;
        String[] cookiePairs = cookies.split(";");
        for (String cookiePair : cookiePairs) {
            if (cookiePair.contains(CookieName)) {
                String[] nameAndValue = cookiePair.split("=");
                CookieValue = nameAndValue[1];
            }
        }
        return CookieValue;
    }

    /**
     * Saves the raw cookie header for url into the shared ALL_COOKIES field, or null if there is
     * none.
     */
    public void getAndSaveAllCookies(String url)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        ALL_COOKIES = cookieManager.getCookie(url);
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.d("PROGRESS", "Progress :" + newProgress);
        }

        /**
         * Store data is read only while the WebView shows a shop page; the 14 cut from the message
         * is the length of the prefix, and the rest must be a JSON array with one store object per
         * entry. Any exception is printed, and true is returned for every message.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            try {
                if (wv.getUrl().startsWith("http://www.store.example/wrapper/shop")) {
                    String message = consoleMessage.message();

                    Log.d(TAG, "From JS :" + message);

                    if (message.startsWith("BRALANIA_JSON=")) {
                        String jsonString = message.substring(14);
                        JSONArray jsonArray = new JSONArray(jsonString);

                        ArrayList<Store> stores = new ArrayList<Store>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            stores.add(new Store(jsonArray.getJSONObject(i)));
                        }

                        // The parsed list replaces nothing itself; it is handed whole to the
                        // activity, in the order of the JSON array.
                        mainActivity.fillStores(stores);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Selects exactly one of the five bottom buttons by URL prefix and clears the other four; URLs
     * matching no prefix leave every button as it was. Profile URLs containing "ask" do not select
     * the profile button.
     */
    public void setUpBottomButtons(String url) {
        if (url.startsWith("http://www.store.example/wrapper/favorite-product")) {
            buttonProduct.setSelected(true);
            buttonSearch.setSelected(false);
            buttonPosts.setSelected(false);
            message.setSelected(false);
            buttonProfile.setSelected(false);
        }
        else if(url.startsWith("http://www.store.example/wrapper/total-search")){
			buttonProduct.setSelected(false);
            buttonSearch.setSelected(true);
            buttonPosts.setSelected(false);
            message.setSelected(false);
            buttonProfile.setSelected(false);
		}
        else if (url.startsWith("http://www.store.example/wrapper/timeline")) {
            buttonProduct.setSelected(false);
            buttonSearch.setSelected(false);
            buttonPosts.setSelected(true);
            message.setSelected(false);
            buttonProfile.setSelected(false);
        }
		else if(url.startsWith("http://www.store.example/wrapper/inbox")){
			buttonProduct.setSelected(false);
            buttonSearch.setSelected(false);
            buttonPosts.setSelected(false);
            message.setSelected(true);
            buttonProfile.setSelected(false);
		}
        else if (url.startsWith("http://www.store.example/wrapper/profile") && !url.contains("ask")) {
            buttonProduct.setSelected(false);
            buttonSearch.setSelected(false);
            buttonPosts.setSelected(false);
            message.setSelected(false);
            buttonProfile.setSelected(true);
        }
    }
}
