/*
 * Test helper that plays the camera and gallery apps when the app asks for a picture. A test
 * clicks the user's choice in MainActivity.imageSource. Then camera or gallery takes the
 * activity's next started-for-result intent, writes the given PNG bytes to a file and returns
 * RESULT_OK. For the camera, mediaProvider must be installed first: the provider records each file
 * it is asked to scan under a new content Uri, and camera looks the output Uri up there to find
 * where to write.
 */
package activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's and the gallery's part of picking a picture: they give the app a small PNG. */
final class Pictures {
    /**
     * No instances: every helper is static.
     */
    private Pictures() {
    }

    /**
     * The media provider's part: when the camera is started with a file:// output, Android has it
     * scan the file (Intent.maybeConvertFileToContentUri), and the camera gets the content Uri.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared by every use in the JVM; nothing here clears it, so ids keep counting up across
         * calls.
         */
        static final Map<Uri, File> scanned = new HashMap<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // method and extras are ignored and arg is taken as the file path; the id is size + 1,
            // so the first call gets 1 appended to the external files Uri, the next 2.
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), scanned.size() + 1);
            scanned.put(uri, new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded; the other operations return null or zero, since only
            // call is used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void mediaProvider() {
        // Registered under the media store authority, so media store calls reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank RGB image of the given size encoded as PNG; an IOException fails the test as
            // an AssertionError.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user picks Camera (0) or Gallery (1) in the image source dialog. */
    static void choose(int which) {
        AlertDialog dialog = MainActivity.imageSource;
        // Fails if the source dialog is not showing.
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(which);
    }

    /** The camera app writes its picture where the app asked, then answers RESULT_OK. */
    static void camera(Activity activity, byte[] picture) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The EXTRA_OUTPUT Uri is the key the provider recorded, which gives the file to write.
        File file = MediaProvider.scanned.get(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        write(file, picture);
        // The result carries no data intent; the picture is only in the output file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** The gallery app answers with a picture of its own. */
    static void gallery(Activity activity, byte[] picture) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // nanoTime keeps file names apart across calls in the cache directory.
        File file = new File(activity.getCacheDir(), "gallery_" + System.nanoTime() + ".png");
        write(file, picture);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void write(File file, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
