package daldatix.khataforbusiness.custom;

import android.widget.AbsListView;

/**
 * The ListView counterpart of EndlessRecyclerOnScrollListener. It asks for page 1 as soon as it
 * is set on an empty list, then for the next page whenever the last visible row comes within
 * visibleThreshold rows of the end. After a request it waits until the list grows; a page that
 * adds nothing ends the paging. A list that is emptied starts again at page 1; one that only
 * loses rows (a row deleted on screen) keeps its page.
 */
public abstract class WinggzInfiniteScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public WinggzInfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            if (totalItemCount == 0) {
                currentPage = 0;
                loading = false;
            }
            previousTotalItemCount = totalItemCount;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            currentPage++;
            loadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
