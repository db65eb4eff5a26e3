package activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** What a user does with a list of posts: bring a row on screen, swipe, read a row's text. */
final class Rows {
    private Rows() {
    }

    /** Scrolls the list to the item at position and returns its row on screen. */
    static View row(final ListView list, final int position) {
        list.setSelection(position);
        App.until(() -> !list.isLayoutRequested() && position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger swipe over the view from y, by dy pixels (down when positive). */
    static void swipe(View view, int y, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y, 0));
        for (int i = 1; i <= 12; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 160, y + dy * i / 12, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 160, y + dy, 0));
        App.settle();
    }

    /** The user scrolls to the last item and on, as at the end of the list. */
    static void scrollToEnd(ListView list) {
        row(list, list.getCount() - 1);
        swipe(list, 300, -240);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
