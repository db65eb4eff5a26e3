/*
 * Copies a JPEG file into the shared image collection: it inserts a new entry named after the
 * file, then streams the file's bytes into that entry through the content resolver.
 */
package utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtils {

    /**
     * The media store keeps its own copy of the file (from Android 10 on it takes no path of the
     * app's choosing), in its pictures folder.
     */
    public static void addImageToGallery(String filePath, Context context) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(filePath).getName());
        // DATE_TAKEN is set to the time of the copy, not read from the file.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        InputStream in = new FileInputStream(filePath);
        OutputStream out = resolver.openOutputStream(uri);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop; both streams are closed in
            // finally whether or not the copy throws.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
