package app.timon.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled to within a few rows of its end. A new request
 * is made only after the list has grown since the last one. A new list (the list got shorter, or
 * the RecyclerView holds another adapter than at the last call) starts the count over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 4;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;
    private RecyclerView.Adapter<?> adapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (total < previousTotal || view.getAdapter() != adapter) {
            // A new list: its count starts over.
            adapter = view.getAdapter();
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
