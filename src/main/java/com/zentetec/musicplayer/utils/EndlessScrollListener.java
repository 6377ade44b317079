package com.zentetec.musicplayer.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Requests the next page once the list is within visibleThreshold items of its end. It then waits
 * for the item count to grow before it can fire again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    /**
     * Call this when the list is replaced. loading starts true so the first batch is recorded
     * before any further page is requested.
     */
    public void reset() {
        setPreviousTotal(0);
        resetCurrentPage(1);
        setLoading(true);
    }

    public void setPreviousTotal(int total) {
        previousTotal = total;
    }

    public void resetCurrentPage(int page) {
        currentPage = 1;
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // loading clears only when the count grows past previousTotal. A load that adds no items
        // blocks further pages until reset.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // For example, with 50 items, 10 visible and the first visible at 35, the check is 40 <=
        // 40, so the next page loads.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {

            // End has been reached

            currentPage++;
            loadPage(currentPage);
            onLoadMore();
            loading = true;
        }
    }

    public abstract void loadPage(int page);

    // Defines the process for actually loading more data
    public abstract void onLoadMore();
}
