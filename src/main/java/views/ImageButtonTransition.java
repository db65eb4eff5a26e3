/*
 * An ImageView that switches between two drawables, active and default, given as XML attributes.
 * setActive, setDefault and toggle swap with a 300 ms shrink followed by a regrow, while
 * setActiveIcon, setDefaultIcon and setSelected swap at once. isActive tracks the last swap made
 * through those methods other than setSelected. A TransitionDrawable background plays forward on
 * touch down and back on release or cancel.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;

import com.bralania.R;

public class ImageButtonTransition extends ImageView{

    private int activeIcon, defaultIcon;
    private boolean isActive = false;

    private TransitionDrawable drawable;


    public ImageButtonTransition(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ImageButtonAttrs);

        // -1 means the attribute is absent, which makes setActive or setDefault do nothing.
        activeIcon = a.getResourceId(R.styleable.ImageButtonAttrs_activeIcon, -1);
        defaultIcon = a.getResourceId(R.styleable.ImageButtonAttrs_defaultIcon, -1);
        a.recycle();

        // For another background type the exception is logged and drawable stays null. No touch
        // listener is then added, and clickability is left as the layout set it.
        try{
            drawable = (TransitionDrawable)getBackground();
        }
        catch (ClassCastException e){
            e.printStackTrace();
        }
        if(drawable != null) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Forward over 100 ms and back over 50 ms, so the press shows more
                            // slowly than it clears.
                            drawable.startTransition(100);
                            break;
                        case MotionEvent.ACTION_UP:
                            drawable.reverseTransition(50);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            drawable.reverseTransition(50);
                            break;
                    }

                    // Returning false keeps the event flowing to normal click handling.
                    return false;
                }
            });
        }
    }

    public ImageButtonTransition(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public void setActive(){
        if(activeIcon != -1){
            isActive = true;
            animateHideIcon(activeIcon);
        }
    }

    public void setDefault(){
        if(defaultIcon != -1){
            isActive = false;
            animateHideIcon(defaultIcon);
        }
    }

    /**
     * The new image is set in the end callback, when the view has shrunk to scale 0 and faded to
     * 0.2, so the swap is not visible at full size.
     */
    private void animateHideIcon(final int resId) {
        ViewCompat.animate(this)
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.2f)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(300)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        setImageResource(resId);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();

        animateShowIcon();
    }

    /**
     * Snaps to scale 0 and alpha 0.2, then grows back over 300 ms. The growth starts after a 300
     * ms delay equal to the hide duration.
     */
    private void animateShowIcon() {
        ViewCompat.setScaleX(this, 0.0f);
        ViewCompat.setScaleY(this, 0.0f);
        ViewCompat.setAlpha(this, 0.2f);
        ViewCompat.animate(this)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setStartDelay(300)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(300)
                .start();
    }

    /**
     * Picks the direction from isActive, which setSelected does not update.
     */
    public void toggle(){
        if(isActive){
            setDefault();
        }
        else{
            setActive();
        }
    }

    /**
     * Expects the activeIcon attribute to be set, since there is no -1 check before
     * setImageResource.
     */
    public void setActiveIcon(){
        isActive = true;
        setImageResource(activeIcon);
    }

    public void setDefaultIcon(){
        isActive = false;
        setImageResource(defaultIcon);
    }

    /**
     * Selected shows the default drawable and unselected shows the active one, only when both are
     * set. isActive is unchanged.
     */
    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        if(activeIcon != -1 && defaultIcon != -1) {
            setImageResource(selected ? defaultIcon : activeIcon);
        }
    }
}
