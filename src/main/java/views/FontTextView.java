/*
 * A TextView that applies the font named by the font attribute, falling back to
 * Roboto-Regular.ttf. When its background is a TransitionDrawable, it plays that transition
 * forward on touch down and back on release or cancel.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralania.R;

import utils.TypeFaceUtils;

public class FontTextView extends TextView {

    private String font;
    private TransitionDrawable drawable = null, colorDrawable = null;

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the font attribute is read, and the array is recycled straight after.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.FontTextViewAttrs);

        font = a.getString(R.styleable.FontTextViewAttrs_font);
        a.recycle();

        setFont(font);

        // The cast throws for any other background type, which leaves drawable null and the view
        // as the layout set it. A missing background casts to null, and setClickable(true) still
        // runs in that case.
        try{
            drawable = (TransitionDrawable)getBackground();
            setClickable(true);
        }
        catch(ClassCastException e){
        }
        if(drawable != null) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Forward over 150 ms and back over 50 ms, so the highlight appears
                            // more slowly than it clears.
                            drawable.startTransition(150);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            drawable.reverseTransition(50);
                            break;
                    }

                    // Returning false leaves the touch to normal handling, so click listeners
                    // still fire.
                    return false;
                }
            });
        }


    }

    public FontTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Set font using Typeface
     * @param fontAttr String path to font location
     */
    private void setFont(String fontAttr) {
        String font = "Roboto-Regular.ttf";
        if (fontAttr != null)
            font = fontAttr;

        // Edit mode skips loading so the layout preview still renders. A load failure is ignored
        // and the default typeface stays.
        if (!this.isInEditMode()) {
            try {
                Typeface typeFace = TypeFaceUtils.getTypeFace(getContext(), font);
                this.setTypeface(typeFace);
            } catch (Exception ignored) {
            }
        }
    }

}
