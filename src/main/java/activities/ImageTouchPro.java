/*
 * Extends the ImageViewTouch zoomable image view so that zoom and pan gestures report an image
 * point and a zoom level through an OnScaleActions listener. The replacement gesture and scale
 * listeners use the current image matrix to map a view position into drawable pixels. The tapped
 * point is used for a double tap, and the view centre is used for scrolls and pinches. The result
 * goes into the shared relativePointX/Y fields, which onDoubleTapPost, onScaleEnd and the delayed
 * notify task read. Scroll reports are debounced on the main thread and begin only after a first
 * double tap or pinch sets startScrolling.
 */
package activities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageTouchPro extends ImageViewTouch {

    /**
     * Receives every report. It is dereferenced without a null check in onDoubleTapPost,
     * onScaleEnd and notifyTask, so it must be set before those gestures happen.
     */
    private OnScaleActions listener;
    /**
     * The last computed image point, in drawable pixels truncated to int and clamped to zero or
     * more. The double tap, scroll and scale end handlers write it.
     */
    private int relativePointX;
    private int relativePointY;
    private float[] doubleTapPoint;

    /**
     * The ratio of intrinsic drawable size to the view size times the scale (at least 1).
     * getImageFocusPoint sets it, and increaseForX/Y read it.
     */
    private float widhtRatio;
    private float heightRatio;

    /**
     * The last centre seen by getCenterX/getCenterY. When it changes, the matching accumulated
     * distance in MyGestureListener is reset.
     */
    private float centerX;
    private float centerY;

    private int realWidth;
    private int realHeight;

    private int iteration = 1;
    private int frequency = 5;

    private static final float UNIVERSAL_CONSTANT = 0.9f;
    /**
     * The debounce window for scroll notifications, in milliseconds.
     */
    private static final long DELAY = 200;
    private static final int MAX_FREQUENCY = 10;


    public ImageTouchPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTouchPro(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
    }

    @Override
    protected GestureDetector.OnGestureListener getGestureListener() {
        return new MyGestureListener();
    }

    @Override
    protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return new MyScaleListener();
    }

    @Override
    public void setSingleTapListener(final OnImageViewTouchSingleTapListener listener) {
        super.setSingleTapListener(listener);
    }

    @Override
    public void setDoubleTapListener(final OnImageViewTouchDoubleTapListener listener) {
        super.setDoubleTapListener(listener);
    }

    public void setOnScaleChangedListener(OnScaleActions listener) {
        this.listener = listener;
    }

    @Override
    protected float onDoubleTapPost(float scale, float maxZoom, float minScale) {
        //double tap to zoom in
        Log.d("SCALE","Scale post " + scale + "  max zoom " + maxZoom + "  minScale " + minScale);
        Log.d("SCALE", "Scale post actual scale " + super.onDoubleTapPost(scale, maxZoom, minScale));
        listener.scaleChanged(super.onDoubleTapPost(scale, maxZoom, minScale));
        listener.pointerMoved(new float[]{relativePointX, relativePointY}, getRelativeZoom(super.onDoubleTapPost(scale, maxZoom, minScale)));
        return super.onDoubleTapPost(scale, maxZoom, minScale);
    }

    /**
     * Bound to the main looper, so notifyTask runs on the UI thread, where it reads the view's
     * scale and the shared point.
     */
    private Handler dispatcher = new Handler(Looper.getMainLooper());
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {

            listener.pointerMoved(new float[]{relativePointX, relativePointY}, getRelativeZoom(getScale()));
            Log.d("NOTIFY","DELAJ");
        }
    };

    private boolean startScrolling = false;

    private void setTimeoutTask() {

        // Removing the pending task before reposting makes this a debounce. During a continuous
        // scroll, only the last call within 200 ms fires, so the listener hears once after
        // movement stops.
        dispatcher.removeCallbacks(notifyTask);
        dispatcher.postDelayed(notifyTask, DELAY);
    }

    public class MyGestureListener extends GestureListener {


        private float distanceX;
        private float distanceY;


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("SCALE REAL STUFF","Scroool isScroll  E1 " + e1.getX() + "  "+  e1.getX());
            Log.d("SCALE REAL STUFF", "Scroool isScroll  E2 "+ e2.getX() + "   " + e2.getY());
            Log.d("SCALE REAL STUFF", "Scroool velocity   E2 "+ velocityX + "   " + velocityY);



            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {



            float[] values = new float[9];
            getImageViewMatrix().getValues(values);

            Log.d("SCALE REAL STUFF", "Float values are " + values);
            // MTRANS_X and MTRANS_Y are the matrix translations; negated, they give how far the view
            // origin sits inside the scaled image. For a tap at x=300 with translation -500 and
            // scale 2, the image x is (300+500)/2 = 400.
            float transX = values[Matrix.MTRANS_X] * -1;
            float transY = values[Matrix.MTRANS_Y] * -1;
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            // This is computed before super.onDoubleTap changes the matrix, so it refers to the
            // image as it was displayed at the moment of the tap.
            relativePointX = (int) ((e.getX() + transX) / scaleX);
            relativePointY = (int) ((e.getY() + transY) / scaleY);

            // A negative value appears when the tap lands left of or above the image, where the
            // translation is positive. It is clamped to zero.
            relativePointX = Math.max(0, relativePointX);
            relativePointY = Math.max(0, relativePointY);
            Log.d("SCALE","Double tap " + e.getRawX() + "   " + e.getRawY());
            // Fixes the zoom range to 1..10 before the base class picks the double-tap scale,
            // which also makes the ratio in getRelativeZoom equal 1.
            setMinScale(1);
            setMaxScale(10);
            startScrolling = true;
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  float distanceY) {
            Log.d("SCALE REAL STUFF","Scroool isScroll  E1 " + e1.getX() + "  "+  e1.getX());
            Log.d("SCALE REAL STUFF", "Scroool isScroll  E2 "+ e2.getX() + "   " + e2.getY());

            float[] values = new float[9];
            getImageViewMatrix().getValues(values);

            Log.d("SCALE REAL STUFF", "Float values are " + values);
            float transX = values[Matrix.MTRANS_X] * -1;
            float transY = values[Matrix.MTRANS_Y] * -1;
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];


            float pointX = getWidth() / 2;
            float pointY = getHeight() / 2;

            // The view centre is mapped, not the finger. With width 1080, negated translation 1000
            // and scale 2, the point is (540+1000)/2 = 770.
            relativePointX = (int) ((pointX + transX) / scaleX);
            relativePointY = (int) ((pointY + transY) / scaleY);


            relativePointX = Math.max(0, relativePointX);
            relativePointY = Math.max(0, relativePointY);

            // Scrolls made before the first double tap or pinch are not reported.
            if (startScrolling) {
                setTimeoutTask();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Moves the point by distanceX weighted by widhtRatio minus 0.01. The result is capped at
         * 85% of realWidth and kept at least 15% of realHeight.
         */
        private float increaseForX(float xPoint, float distanceX) {


            return Math.max(Math.min(xPoint + (widhtRatio - 0.01f) * distanceX, realWidth * 0.85f), realHeight * 0.15f);
        }

        private float increaseForY(float yPoint, float distanceY) {


            // Moves the point by distanceY weighted by heightRatio minus 0.01, and keeps the
            // result between 15% and 85% of realHeight.
            return Math.max(Math.min(yPoint + (heightRatio - 0.01f) * distanceY, realHeight * 0.85f), realHeight * 0.15f);
        }

        private float getDistanceX(float distanceX) {

            // Accumulates distance weighted by the current scale. For example, two calls of 10 at
            // scale 2 give 40. The sum persists until getCenterX sees a new centre.
            this.distanceX += (getScale() * distanceX);

            return this.distanceX;
        }

        private float getDistanceY(float distanceY) {

            this.distanceY += (getScale() * distanceY);

            return this.distanceY;
        }

        private float getCenterX(float x) {

            // A different centre resets the X sum, so distances are summed only while the centre
            // stays the same.
            if (centerX != x) {
                centerX = x;
                distanceX = 0.0f;
            }

            return centerX;
        }

        private float getCenterY(float y) {

            if (centerY != y) {
                centerY = y;
                distanceY = 0.0f;
            }

            return centerY;
        }
    }

    private int getFrequency() {

        // Caps frequency at MAX_FREQUENCY, so the default of 5 is returned as is.
        return Math.min(frequency, MAX_FREQUENCY);
    }

    private int getRelativeZoom(float scale) {
        float maxZoom = getMaxScale();
        float referentMaxZoom = 10f;

        // Rescales so the current maximum maps to 10, then floors the result. With maxScale 10, a
        // scale of 3.7 gives 3. With maxScale 5, a scale of 2.5 gives 5.
        float zoomRatio = referentMaxZoom / maxZoom;
        //the new zoom of the scale is between 0 and 10.
        return (int) Math.floor(scale * zoomRatio);
    }

    /**
     * Converts a view point to drawable pixels by the ratio of intrinsic size to displayed size.
     * Below scale 1, the view size is used as the displayed size. With a 2000 px drawable, a 1000
     * px view and scale 2, the ratio is 1, so x 300 stays 300. As a side effect it caches
     * realWidth/Height and both ratios.
     */
    private float[] getImageFocusPoint(float x, float y) {

        Drawable drawable = getDrawable();
        realWidth = drawable.getIntrinsicWidth();
        realHeight = drawable.getIntrinsicHeight();

        float computedWidth = getWidth() * (getScale() > 1 ? getScale() : 1);
        float computedHeight = getHeight() * (getScale() > 1 ? getScale() : 1);

        Log.d("SCALE SCROLL","Real width and height " + realWidth + "   " + realHeight );
        Log.d("SCALE SCROLL","Computed width and height " + computedWidth + "   " + computedHeight );


        widhtRatio = realWidth / computedWidth;
        heightRatio = realHeight / computedHeight;
        Log.d("SCALE SCROLL","Float " + heightRatio);


        Log.d("SCALE SCROLL", "Original width and height " + widhtRatio * x + "   " + heightRatio * y);

        return new float[]{widhtRatio * x, heightRatio * y};
    }

    /**
     * Replaces the base scale listener so that a finished pinch reports the scale and the image
     * point at the view centre.
     */
    public class MyScaleListener extends ScaleListener {


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);

            // Sends the raw scale first, then the centre point with the 0..10 level.
            listener.scaleChanged(getScale());

            getDrawable();
            float originalWidth = getWidth();
            float originalHeight = getHeight();
            // Half the view size is the view centre, which is mapped into drawable pixels the same
            // way as in onScroll.
            originalWidth = originalWidth / 2;
            originalHeight = originalHeight / 2;

            float[] values = new float[9];
            getImageViewMatrix().getValues(values);

            Log.d("SCALE REAL STUFF","Float values are "+values);
            float transX = values[Matrix.MTRANS_X] * -1;
            float transY = values[Matrix.MTRANS_Y] * -1;
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            float pointX = originalWidth;
            float pointY = originalHeight;

            relativePointX = (int) ((pointX + transX) / scaleX);
            relativePointY = (int) ((pointY + transY) / scaleY);

            relativePointX = Math.max(0, relativePointX);
            relativePointY = Math.max(0, relativePointY);
            listener.pointerMoved(new float[]{relativePointX, relativePointY}, getRelativeZoom(getScale()));
            Log.d("SCALE","Height " + getDrawable().getIntrinsicHeight()+ "  width" + getDrawable().getIntrinsicWidth());

            Log.d("SCALE SCROLL", "Focuus X  " + detector.getFocusX());
            Log.d("SCALE SCROLL", "Focuus Y " + detector.getFocusY());
            Log.d("SCALE","scale end " + detector.getScaleFactor() + "  " + getScale());
            // Scroll notifications are debounced from now on.
            startScrolling = true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d("SCALE","scale begin " + detector.getScaleFactor());
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d("SCALE", "scale only " + detector.getScaleFactor() + "  " + getScale());

            Log.d("SCALE", "scale event  " + getWidth() + "  " + getHeight() + "  " + detector.getTimeDelta());
            // Reapplied before every scale step, so the base class keeps pinches within 1..10.
            setMinScale(1);
            setMaxScale(10);
            return super.onScale(detector);
        }
    }

    public interface OnScaleActions {

        /**
         * Receives the raw scale from getScale, or the double-tap target scale.
         */
        void scaleChanged(float newScale);

        /**
         * The point is in drawable coordinates, truncated to whole pixels, and zoomLevel comes from
         * getRelativeZoom.
         */
        void pointerMoved(float[] point, int zoomLevel);
    }

}
