package app.timon.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled to within a few rows of its end. A new request
 * is made only after the list has grown since the last one, or has become shorter (a new list).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 4;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (total < previousTotal) {
            // A new, shorter list: its count starts over.
            previousTotal = total;
            loading = false;
        }
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && lastVisible + THRESHOLD >= total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
