/*
 * A RelativeLayout that inflates a child layout holding a glyph view and a count badge, both
 * FontTextView, found by tag. The glyph switches between a default and an active string and colour
 * through setSelected, and taps on it are forwarded to this layout. animate shows or updates the
 * badge count with a pop-in, reset shrinks the badge away, and setupBackground gives it a rounded
 * coloured background. The badge methods and setSelected use the inflated children, so they rely
 * on the buttonLayout attribute being set.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.bralania.R;

public class NotificationButton extends RelativeLayout{

    private FontTextView icon, notif_number;
    private int activeIcon, defaultIcon, layoutId, imageSize = 24;
    private String activeColor, defaultColor, font;
    private boolean isActive = false;
    private final int DELAY = 2500;
    private final int BLINK = 350;
    private Runnable taskToBlink, taskToReApear;
    private Handler handler;

    public NotificationButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        taskToBlink = new Runnable() {
            @Override
            public void run () {
                NotificationButton.this.setVisibility(View.INVISIBLE);
                handler.postDelayed(taskToReApear, BLINK);
            }
        };

        taskToReApear = new Runnable() {
            @Override
            public void run () {
                NotificationButton.this.setVisibility(View.VISIBLE);
                handler.postDelayed(taskToBlink, DELAY);
            }
        };

        handler = new Handler(Looper.getMainLooper());

        // The active and default glyphs are strings. The glyph text size is in sp, defaulting to 24.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonAttrs);
        layoutId = a.getResourceId(R.styleable.ImageButtonAttrs_buttonLayout, -1);
        activeIcon = a.getResourceId(R.styleable.ImageButtonAttrs_activeIcon, -1);
        defaultIcon = a.getResourceId(R.styleable.ImageButtonAttrs_defaultIcon, -1);
        activeColor = a.getString(R.styleable.ImageButtonAttrs_activeColor);
        defaultColor = a.getString(R.styleable.ImageButtonAttrs_defaultColor);
        // Read as a plain int and passed to setTextSize, which treats it as sp.
        imageSize = a.getInt(R.styleable.ImageButtonAttrs_imageSize, 24);
        a.recycle();
        if(layoutId != -1) {
            // Attaching the inflated layout to this view puts its children inside the button,
            // where the tag lookups below can find them.
            LayoutInflater.from(context).inflate(layoutId, this, true);
            icon = (FontTextView)findViewWithTag("154");
            notif_number = (FontTextView)findViewWithTag("notif_number");
            // Only the default glyph is shown at start. The glyph colour is left as the inflated
            // layout set it until setSelected runs.
            if(defaultIcon > -1) {
                String src = getResources().getString(defaultIcon);
                icon.setText(src);
            }
            icon.setTextSize(imageSize);
            // Forwards taps on the glyph so that click listeners set on this layout fire.
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationButton.this.performClick();
                }
            });
        }
    }

    public NotificationButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * When the badge is already visible, only its text changes. Otherwise it grows from 0.2 scale
     * to full size over 300 ms and becomes visible as that animation starts.
     */
    public void animate(String count){
        if ( notif_number.getVisibility() == VISIBLE ) {
            notif_number.setText(count);
        } else {

            notif_number.setText(count);
            // Setting the start scale here matters because reset leaves the badge at scale 0.
            ViewCompat.setScaleX(notif_number, 0.2f);
            ViewCompat.setScaleY(notif_number, 0.2f);
            ViewCompat.animate(notif_number)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setInterpolator(new AnticipateOvershootInterpolator())
                    .setDuration(300)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            notif_number.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).start();

        }
    }

    /**
     * Shrinks the badge to scale 0 over 300 ms and hides it at the end. The text is kept, and a
     * later animate call restores the scale.
     */
    public void reset(){

        ViewCompat.animate(notif_number)
                .scaleX(0.0f)
                .scaleY(0.0f)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(300)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        notif_number.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();
    }

    /**
     * Builds a rounded rectangle with 4 dp corners in the given colour. An unreadable colour
     * string makes Color.parseColor throw, and nothing here catches it.
     */
    public void setupBackground(String bg_color){
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(Color.parseColor(bg_color));
        bgShape.setCornerRadius(dipsToPix(4));
        // setBackground exists from API 16, so older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            notif_number.setBackground(bgShape);
        else
            notif_number.setBackgroundDrawable(bgShape);

    }

    /**
     * Converts with the screen density and truncates. For example, 4 dp becomes 8 px at density
     * 2.0 and 6 px at density 1.5.
     */
    private int dipsToPix(float dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    /**
     * Selected shows the active glyph in the active colour. Each part applies only when both of
     * its values are set.
     */
    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        if(activeIcon != -1 && defaultIcon != -1) {
            icon.setText(selected ? activeIcon : defaultIcon );
        }
        if(defaultColor != null && activeColor != null) {
            Log.d("NOTIF_BUTTON", "set selected true");
            try {
                icon.setTextColor(Color.parseColor(selected ? activeColor : defaultColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
