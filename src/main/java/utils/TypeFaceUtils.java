/*
 * Loads fonts from app assets by path and caches them for the life of the process, so each font is
 * created at most once.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypeFaceUtils {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface getTypeFace(Context c, String name) {
        // Holding the lock across both the check and the put stops two threads from loading the
        // same font together.
        synchronized (cache) {

            if (!cache.containsKey(name)) {
                Typeface t;
                try {
                    t = Typeface.createFromAsset(c.getAssets(), name);
                    cache.put(name, t);
                } catch (Exception e) {
                    Log.d("TypeFaceUtils", "Font not found in assets.");
                    return null;
                }
            }

            return cache.get(name);
        }
    }
}
