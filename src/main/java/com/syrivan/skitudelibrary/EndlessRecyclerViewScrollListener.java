package com.syrivan.skitudelibrary;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page of a list when the user scrolls near its end. onLoadMore is called once
 * per page, with the page number (starting at 1 for the first extra page) and the number of rows
 * the adapter holds; no new call comes until the adapter has grown. resetState starts over, for
 * example after a refresh.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Rows left below the last visible one when the next page is asked for
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 0;

    private final LinearLayoutManager layoutManager;
    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first scroll only records the row count and no page is asked for before
     * the list has rows.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // The list was emptied or shortened: start again from the first page
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            // After a shortened but non-empty list, loading keeps its old value.
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // The page asked for has arrived
        if (loading && totalItemCount > previousTotalItemCount) {
            // Also fires on the first scroll after rows appear, since previousTotalItemCount
            // starts at 0.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: with 20 rows, last visible 15 asks for a page (15 + 5 > 20), and 14 does not.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // No further call comes until the row count grows. A page that adds no rows stops
            // loading until resetState.
            loading = true;
        }
    }

    public void resetState() {
        currentPage = STARTING_PAGE_INDEX;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
