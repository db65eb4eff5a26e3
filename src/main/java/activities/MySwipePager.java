/*
 * A ViewPager whose swiping can be switched off. While it is disabled, or whenever the superclass
 * throws during touch handling, it neither intercepts nor consumes events, so they reach child
 * views.
 */
package activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySwipePager extends ViewPager {
	private boolean isSwipeEnabled = true;

	public MySwipePager(Context context) {
		super(context);
	}

	public MySwipePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isSwipeEnabled) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
			}
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (isSwipeEnabled) {
			try {
				return super.onTouchEvent(ev);
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Enabled by default, and the change applies from the next touch event.
	 */
	public void setSwipeEnabled(boolean isSwipeEnabled) {
		this.isSwipeEnabled = isSwipeEnabled;
	}
}
