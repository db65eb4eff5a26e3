/*
 * A RelativeLayout that is always clickable. When its background is a TransitionDrawable, it plays
 * the transition forward over 100 ms on touch down and back over 50 ms on release or cancel.
 */
package views;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TransitionRelativeLayout extends RelativeLayout{

    private TransitionDrawable drawable;

    public TransitionRelativeLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TransitionRelativeLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setClickable(true);
        try{
            drawable = (TransitionDrawable)getBackground();
        }
        catch(ClassCastException ex){
            // Other background types are logged and leave drawable null, so no press effect is
            // added, though the view stays clickable.
            ex.printStackTrace();
        }
        if(drawable != null) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            drawable.startTransition(100);
                            break;
                        case MotionEvent.ACTION_UP:
                            drawable.reverseTransition(50);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            drawable.reverseTransition(50);
                            break;
                    }

                    // Returning false leaves the touch to normal handling, so clicks still reach
                    // the layout's click listener.
                    return false;
                }
            });
        }
    }
}
