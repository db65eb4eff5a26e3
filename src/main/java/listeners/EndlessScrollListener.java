package listeners;

import activities.MainActivity;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

/**
 * Calls onLoadMore near the end of the list with pages of 10 items, page = totalItemCount / 10 (30
 * items gives page 3). Nothing is requested while fewer than 10 items exist or a load is pending.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current
    // scroll position
    // before loading more.
    private int visibleThreshold = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
  private int startingPageIndex = 0;
    // The current offset index of data you have loaded
    private int currentPage = -1;
    private int mLastFirstVisibleItem;

    public EndlessScrollListener() {

    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    private boolean userScroll = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {


        // The reset and load-finished checks run only on the first onScroll after a non-idle
        // scroll state; other onScroll calls only test the load trigger.
        if (userScroll) {
            userScroll = false;
            // Reads static views of MainActivity, which must exist before any scroll event
            // arrives.
            if (MainActivity.timeline_2.getVisibility() == View.VISIBLE || MainActivity.mainContent.getVisibility() == View.VISIBLE) {
                // A smaller count means the data was replaced, so paging restarts at the starting
                // page; an empty list also sets loading so the first page's arrival is recorded.
                if (totalItemCount < previousTotalItemCount) {
                    currentPage = this.startingPageIndex;
                    this.previousTotalItemCount = totalItemCount;
                    if (totalItemCount == 0) {
                        this.loading = true;
                    }
                }

                Log.d("SINGLE", "Ulazis li  da inkrisujes " + totalItemCount + "   " + previousTotalItemCount + "  currentPage" + currentPage + "  loading " + loading);
                // If it's still loading, we check to see if the dataset count has
                // changed, if so we conclude it has finished loading and update the current page
                // number and total item count.
                if (loading && (totalItemCount > previousTotalItemCount)) {
                    Log.d("SINGLE", "Usao da inkrisuje " + totalItemCount + "   " + previousTotalItemCount + "  currentPage" + currentPage);
                    loading = false;
                    previousTotalItemCount = totalItemCount;
                    currentPage++;
                }

                // Fires when at most visibleThreshold items lie below the visible ones: 20 items,
                // 5 visible, first at 14 and threshold 1 gives 15 <= 15.
                if (totalItemCount >= 10 && !loading
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // Near the end of the list: request the next page
                    Log.d("ENDLESS", "Page first " + totalItemCount / 10 + "  currentPage " + (currentPage + 1));
                    onLoadMore(totalItemCount / 10, totalItemCount);
                    // Blocks repeat requests until a user-scroll onScroll sees the count grow.
                    loading = true;
                }
            }
        } else {
            if (totalItemCount >= 10 && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Near the end of the list: request the next page
                Log.d("SINGLE", "Da li je ovaj total " + totalItemCount + "  " + visibleItemCount + "   first visisble " + firstVisibleItem + "  currentPage  " + currentPage);
                Log.d("ENDLESS", "Page " + totalItemCount / 10 + "  currentPage " + (currentPage + 1));
                onLoadMore(totalItemCount / 10, totalItemCount);
                loading = true;
            }
        }

        // Button State change

        if (mLastFirstVisibleItem < firstVisibleItem && !buttonsHidden) {
            buttonsHidden = true;
        }
        if (mLastFirstVisibleItem > firstVisibleItem && firstVisibleItem == 0 && buttonsHidden) {
            buttonsHidden = false;
        }
        // Kept to compare scroll direction on the next call.
        mLastFirstVisibleItem = firstVisibleItem;

    }

    /**
     * Any non-idle state (touch or fling) marks the next onScroll as user-driven.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Detect user scroll
        if (scrollState != SCROLL_STATE_IDLE)
            userScroll = true;

        if (MainActivity.timelineListView.getVisibility() == View.VISIBLE) {
        }
    }


    private boolean buttonsHidden = false;

    // Defines the process for actually loading more data based on page

    public abstract void onLoadMore(int page, int totalItemsCount);
}
