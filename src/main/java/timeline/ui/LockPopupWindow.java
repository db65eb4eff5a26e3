/*
 * Shows a drop-down popup under a view that lets the user make a post public or private. Tapping
 * an option sends a Volley GET to the post's unlock or lock URL, with the shared session cookie
 * attached. On success the callback gets onDone(true, locked) and the popup dismisses itself.
 * Every dismissal, including outside touches and failed requests, then reports onDone(false,
 * false), so after a success the callback is called twice.
 */
package timeline.ui;

import activities.MainActivity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bralania.R;

import java.util.HashMap;
import java.util.Map;

import timeline.app.AppController;
import timeline.model.Post;

public class LockPopupWindow extends PopupWindow {

    /**
     * May be null; every use checks before calling.
     */
    private LockPopupCallback callback;
    private static final String TAG = LockPopupWindow.class.getSimpleName();
    /**
     * Source of the lock and unlock URLs through getNewPost(); it is read only when an option is
     * tapped.
     */
    Post post;

    public interface LockPopupCallback {
        /**
         * changed is true only after the server accepted the request, and locked is true for the
         * private option; (false, false) comes from dismiss().
         */
        void onDone(boolean changed, boolean locked);
    }

    public static void showPopup(Activity context, View parentView, LockPopupCallback callback, Post post) {
        // Inflate the  layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from the WRAP_CONTENT values passed
        // to the constructor.
        View view = inflater.inflate(R.layout.lock_popup, null);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // Closes any open keyboard over the anchor's window before the popup appears.
        imm.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        // The private constructor wires the two option clicks, so popups are only created through
        // this method.
        LockPopupWindow popup = new LockPopupWindow(context, view, callback, post);
        // Keep the soft keyboard hidden while the popup is shown
        popup.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        // Setting touch behavior outside the popup to close it
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        // Show the popup
        popup.setFocusable(true);
        // Anchored directly below parentView, with no x or y offset.
        popup.showAsDropDown(parentView, 0, 0);
    }

    private LockPopupWindow(Activity context, View view, LockPopupCallback callback, Post post) {
        // Uses the inflated view as the content and sizes the window to wrap it.
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout optionPublic = (RelativeLayout) view.findViewById(R.id.public_container);
        RelativeLayout optionPrivate = (RelativeLayout) view.findViewById(R.id.private_container);
        this.post = post;
        this.callback = callback;

        // The listener fields are already set here, because field initializers run right after
        // super() and before the rest of the constructor body.
        optionPublic.setOnClickListener(onPublic);
        optionPrivate.setOnClickListener(onPrivate);
    }



    @Override
    public void dismiss() {
        // Reached on every close path: outside touch, success and error. The callback therefore
        // always ends with (false, false), even right after a successful change.
        super.dismiss();
        if (callback != null) {
            callback.onDone(false, false);
        }
    }

    View.OnClickListener onPublic = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup stays open until Volley answers, and each tap queues another request.
            StringRequest unlockRequest = new StringRequest(post.getNewPost().getUnLockURL(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "UnLock success");
                    if (callback != null) {
                        callback.onDone(true, false);
                    }
                    LockPopupWindow.this.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "error UnLock  - " + error.getMessage());
                    // On failure only dismiss() runs, so the callback sees just (false, false) and
                    // the post's state is left unreported.
                    LockPopupWindow.this.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Reuses the cookie string held by MainActivity so the request is made as the
                    // logged-in session.
                    headers.put("Cookie", MainActivity.ALL_COOKIES);
                    return headers;
                }

            };

            // Goes through the app-wide queue; Volley delivers the listeners' results on the main
            // thread, where dismiss() may run.
            AppController.getInstance().addToRequestQueue(unlockRequest);
        }
    };

    View.OnClickListener onPrivate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors the public option, but with the lock URL and locked reported as true.
            StringRequest lockRequest = new StringRequest(post.getNewPost().getLockURL(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Lock success");
                    if (callback != null) {
                        callback.onDone(true, true);
                    }
                    LockPopupWindow.this.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "error Lock  - " + error.getMessage());
                    LockPopupWindow.this.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", MainActivity.ALL_COOKIES);
                    return headers;
                }

            };

            AppController.getInstance().addToRequestQueue(lockRequest);
        }
    };
}
