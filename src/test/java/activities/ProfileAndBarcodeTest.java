/*
 * Drives MainActivity under Robolectric through two flows that start from in-app urls. The first
 * picks a gallery picture for the profile, which is uploaded to the stubbed ShopServer before the
 * profile page loads in the web view. The second scans a barcode: a canceled scan leaves the
 * current page, and a successful one opens a result page built from the code. Both tests read
 * state through the shared App helper and MainActivity's static views.
 */
package activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.bralania.R;
import com.google.zxing.integration.android.IntentIntegrator;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndBarcodeTest {

    @Test
    public void profilePictureGoesToServerThenProfileLoads() throws Exception {
        MainActivity activity = App.launch(null);
        App.tap(App.HOME + "change-profile-image");
        Pictures.choose(1);
        Pictures.gallery(activity, Pictures.png(6, 6));
        // App.until polls and returns whether the condition came true, so the profile page must be
        // requested only after the upload finishes.
        assertTrue(App.until(() -> (App.HOME + "profile").equals(App.lastLoaded())));
        App.show(App.lastLoaded());
        App.until(() -> MainActivity.wv.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
        assertTrue(MainActivity.buttonProfile.isSelected());
        // An empty mainContent means no native screen covers the web view showing the profile.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent));

        ShopServer.Upload upload = App.server.uploads().get(0);
        assertEquals("profile", upload.kind);
        assertEquals(Pictures.png(6, 6).length, upload.image.length);
        // the user's posts now carry the new picture
        assertEquals(upload.url, App.server.post(4).getJSONObject("bralania_user").getString("profile_picture_url"));
        // Changing the profile picture must not create a post as a side effect.
        assertTrue(App.server.requests("create-post").isEmpty());
    }

    @Test
    public void barcodeScanOpensResultPageAndCancelOpensNothing() {
        MainActivity activity = App.launch(null);
        App.tap(App.HOME + "barcode/scan");
        // The scan is started for a result, and its request code must equal IntentIntegrator's so
        // the returned data is routed to the barcode handling.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        String page = App.lastLoaded();
        // A canceled scan returns null data, and the loaded page must stay the one recorded before
        // the scan.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        App.settle();
        assertEquals(page, App.lastLoaded());

        App.tap(App.HOME + "barcode/scan");
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scanned digits become the code query parameter of the barcode/result url.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "3871234567890").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals(App.HOME + "barcode/result?code=3871234567890", App.lastLoaded());
        App.show(App.lastLoaded());
        assertTrue(App.until(() -> MainActivity.wv.getVisibility() == View.VISIBLE));
    }
}
