/*
 * A TextView that draws font glyphs and swaps between an active and a default glyph, each with its
 * own text colour, read from XML attributes. setActive, setDefault and toggle swap with a
 * shrink-and-regrow animation, while setActiveIcon, setDefaultIcon and setSelected swap at once.
 * isActive records the last glyph chosen by those methods except setSelected, and isLiked reports
 * it. With the blinking attribute the view also flashes invisible, and a TransitionDrawable
 * background gets a press highlight.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.bralania.R;

import utils.TypeFaceUtils;

public class FontButtonTransition extends TextView{

    private int activeIcon, defaultIcon;
    private String activeColor, defaultColor, font;
    private boolean isActive = false;
    /**
     * Time the view stays visible between blinks, in ms. BLINK is how long each hidden phase
     * lasts.
     */
    private final int DELAY = 2500;
    private final int BLINK = 350;
    private Runnable taskToBlink, taskToReApear;
    private Handler handler;
    private TransitionDrawable drawable = null;


    public FontButtonTransition(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // The two tasks re-post each other. Once started, the view is visible for DELAY ms and
        // hidden for BLINK ms, repeating until the view is detached from its window.
        taskToBlink = new Runnable() {
            @Override
            public void run () {
                FontButtonTransition.this.setVisibility(View.INVISIBLE);
                handler.postDelayed(taskToReApear, BLINK);
            }
        };

        taskToReApear = new Runnable() {
            @Override
            public void run () {
                FontButtonTransition.this.setVisibility(View.VISIBLE);
                handler.postDelayed(taskToBlink, DELAY);
            }
        };

        handler = new Handler(Looper.getMainLooper());

        // The active and default glyphs are resources and their colours strings. -1 marks an absent
        // glyph.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonAttrs);
        activeIcon = a.getResourceId(R.styleable.ImageButtonAttrs_activeIcon, -1);
        defaultIcon = a.getResourceId(R.styleable.ImageButtonAttrs_defaultIcon, -1);
        activeColor = a.getString(R.styleable.ImageButtonAttrs_activeColor);
        defaultColor = a.getString(R.styleable.ImageButtonAttrs_defaultColor);
        font = a.getString(R.styleable.ImageButtonAttrs_font);
        boolean isBlinking = a.getBoolean(R.styleable.ImageButtonAttrs_blinking, false);
        a.recycle();

        // Only the colour is set here. The text stays whatever the layout supplied until a swap
        // method runs.
        setFont(font);
        setTextColorHelper(defaultColor);

        if(isBlinking){
            // The first hide comes DELAY ms after construction.
            handler.postDelayed(taskToBlink, DELAY);
        }
        try{
            drawable = (TransitionDrawable)getBackground();
        }
        catch(ClassCastException e){
        }

        // Clickable only when the background is a non-null TransitionDrawable. Otherwise
        // clickability is left as the layout set it.
        if (drawable != null)
            setClickable(true);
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

                    // Not consuming the event keeps normal click handling.
                    return false;
                }
            });
        }
    }

    public FontButtonTransition(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing both tasks stops the blink cycle, which otherwise keeps re-posting itself on
        // the main looper.
        handler.removeCallbacks(taskToBlink);
        handler.removeCallbacks(taskToReApear);
    }

    /**
     * A null colour keeps the current text colour. A string that Color.parseColor cannot read is
     * logged and also leaves the colour unchanged.
     */
    private void setTextColorHelper(String color) {
        if (color != null) {
            try {
                setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to Roboto-Regular.ttf when no font attribute was given. In edit mode nothing is
     * loaded, and any failure to load leaves the existing typeface.
     */
    private void setFont(String f) {
        String font = "Roboto-Regular.ttf";
        if (f != null)
            font = f;

        if (!this.isInEditMode()) {
            try {
                Typeface typeFace = TypeFaceUtils.getTypeFace(getContext(), font);
                this.setTypeface(typeFace);
            } catch (Exception ignored) {
            }
        }
    }

    public void setActive(){
        // Without an active glyph the call does nothing and isActive keeps its value.
        if(activeIcon != -1){
            isActive = true;
            animateHideIcon(activeIcon, activeColor);
        }
    }

    public void setDefault(){
        if(defaultIcon != -1){
            isActive = false;
            animateHideIcon(defaultIcon, defaultColor);
        }
    }

    /**
     * Shrinks the view to scale 0 and fades it to 0.2 over 200 ms. The new glyph and colour are
     * applied in the end callback, so they change while the view is at its smallest.
     */
    private void animateHideIcon(final int resId, final String color) {
        ViewCompat.animate(this)
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.2f)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(200)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        setText(resId);
                        setTextColorHelper(color);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();

        // Queued right after the hide animation starts.
        animateShowIcon();
    }

    /**
     * Snaps the view to scale 0 and alpha 0.2, then grows it back to full size over 200 ms. The
     * growth starts after a 200 ms delay, which equals the hide duration.
     */
    private void animateShowIcon() {
        ViewCompat.setScaleX(this, 0.0f);
        ViewCompat.setScaleY(this, 0.0f);
        ViewCompat.setAlpha(this, 0.2f);
        ViewCompat.animate(this)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setStartDelay(200)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(200)
                .start();
    }

    /**
     * Chooses by isActive, so after a setSelected call the direction follows the last swap method,
     * not the selection.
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
     * Expects the activeIcon attribute to be set, since there is no -1 check before setText.
     */
    public void setActiveIcon(){
        isActive = true;
        setText(activeIcon);
        setTextColorHelper(activeColor);
    }

    public void setDefaultIcon(){
        isActive = false;
        setText(defaultIcon);
        setTextColorHelper(defaultColor);
    }

    /**
     * Selected shows the default glyph in the active colour, and unselected shows the active glyph
     * in the default colour. Each part applies only when both of its values exist, and isActive is
     * not changed.
     */
    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        if(activeIcon != -1 && defaultIcon != -1) {
            setText(selected ? defaultIcon : activeIcon);
        }
        if(defaultColor != null && activeColor != null) {
            setTextColorHelper(selected ? activeColor : defaultColor);
        }
    }

    public boolean isLiked(){
        return isActive;
    }
}
