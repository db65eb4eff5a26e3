/*
 * Shows a countdown as "Nd Nh Nm Ns" text that drops by one second per tick on the main thread and
 * tells an OnExpiredListener once the count goes negative. One Runnable re-posts itself every
 * DELAY ms from construction until the view leaves its window. setRemaintime replaces the count
 * and redraws at once. A background that is a TransitionDrawable also gets a press highlight.
 */
package views;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class CountingTextView extends TextView{
    private final int DELAY = 1000; // task repeat every second
    private Runnable runingTask;
    private Handler handler;
    private int remaintime;
    private OnExpiredListener listener;
    private TransitionDrawable drawable = null;

    public CountingTextView(final Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // Each tick decrements first, so the tick after 0 passes -1 to calculateTime, which fires
        // onExpired. From -2 down the text stops changing and no further callbacks run, though the
        // count keeps falling.
        runingTask = new Runnable() {
            @Override
            public void run () {
                if (!CountingTextView.this.isShown()) {
                    handler.removeCallbacks(this);
                }
                remaintime--;
                if (remaintime > -2){
                    calculateTime(remaintime);
                }
                handler.postDelayed(this, DELAY);
            }
        };

        // Bound to the main looper so that ticks may call setText.
        handler = new Handler(Looper.getMainLooper());
        // Posted without delay, so the first decrement comes on the next main-loop pass rather
        // than one second later.
        startRecurringTask();
        try{
            // A background of another type throws here and leaves drawable null. A missing
            // background casts to null. Either way no touch listener is set.
            drawable = (TransitionDrawable)getBackground();
            setClickable(true);
        }
        catch(ClassCastException e){
        }

        if(drawable != null){
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            drawable.startTransition(150);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            drawable.reverseTransition(50);
                            break;
                    }

                    // Returning false lets the event go on to normal click handling.
                    return false;
                }
            });
        }
    }

    public CountingTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    private void startRecurringTask()
    {
        handler.post(runingTask);
    }

    public void setRemaintime(int time){
        remaintime = time;
        calculateTime(remaintime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(runingTask);
    }

    /**
     * Splits a second count into whole days, hours, minutes and seconds by truncating conversions.
     * For example, 90061 gives "1d 1h 1m 1s", while -1 gives "0d 0h 0m -1s" and triggers the
     * listener.
     */
    private void calculateTime(int seconds){

        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (day *24);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)*60);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60);

        setText(day+"d "+hours+"h "+minute+"m "+second+"s");
        if(seconds < 0 && listener != null){
            listener.onExpired();
        }
    }

    public void setListener(OnExpiredListener listener){
        this.listener = listener;
    }

    public interface OnExpiredListener{
        public void onExpired();
    }
}
