package daldatix.khataforbusiness.custom;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the end of the loaded list comes within visibleThreshold items of the
 * first visible item. The RecyclerView must use a LinearLayoutManager.
 */
public abstract class EndlessRecyclerOnScrollListener extends
        RecyclerView.OnScrollListener {

    public int mPreviousTotal = 0; // The total number of items in the dataset after the last load
    public boolean mLoading = true; // True if we are still waiting for the last set of data to load.
    public LinearLayoutManager layoutManager;



    public EndlessRecyclerOnScrollListener() {
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
        int firstVisibleItem, visibleItemCount, totalItemCount;

        if (layoutManager != null) {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
        } else {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = recyclerView.getLayoutManager().getItemCount();
        }
        // This cast runs even when layoutManager was given, so the RecyclerView's own manager must
        // be linear as well.
        firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // A load counts as finished only once the item count grows past the count recorded after
        // the previous load. Until then, onLoadMore is not called again.
        if (mLoading) {
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
            }
        }
        // Example: with 50 items, 10 visible and the first visible at 35, 40 <= 40, so more data
        // is requested.
        if (!mLoading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();

            mLoading = true;
        }

    }
}
