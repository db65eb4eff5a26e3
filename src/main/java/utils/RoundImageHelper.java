/*
 * Draws a mask and then the picture through it: the mask is a rounded rectangle with a filled
 * quarter over each corner that stays square, and SRC_IN keeps the input's pixels only where the
 * mask is opaque.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class RoundImageHelper {

    /**
     * Rounds by radiusDp the corners whose flag is false; a true flag keeps that corner square.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int radiusDp,
            boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
        int w = input.getWidth();
        int h = input.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The radius is given in dp; at density 2, 8 dp becomes 16 pixels.
        float radius = radiusDp * context.getResources().getDisplayMetrics().density;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);

        if (squareTL) {
            // Each quarter covers its whole rounded corner only while the radius is at most half
            // the width and half the height.
            canvas.drawRect(0, 0, w / 2f, h / 2f, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2f, 0, w, h / 2f, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, h / 2f, w / 2f, h, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2f, h / 2f, w, h, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);
        return output;
    }
}
