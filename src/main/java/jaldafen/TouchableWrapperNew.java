/*
 * A RelativeLayout that tells a listener when a touch gesture starts and ends, then passes every
 * event on to normal dispatch so child views still receive it.
 */
package jaldafen;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that reports touch down and release events to its listener.
 */
public class TouchableWrapperNew extends RelativeLayout {

    public  interface OnTouchListener {
        void onTouch();
        void onRelease();
    }

    private OnTouchListener onTouchListener;

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public TouchableWrapperNew(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A listener must be set before the first down or up event arrives, since it is
                // called without a check.
                onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }

        // Passing the super result through leaves event handling by child views unchanged.
        return super.dispatchTouchEvent(event);
    }
}
