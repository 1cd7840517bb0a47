/*
 * Drives one paged quote list: the owner supplies request(page) and calls load(), and the scroll
 * listener calls load() again near the end while ended is false. Each QuoteListTask result either
 * appends items to quotes and advances page, ends paging on an empty page, or shows an error. The
 * adapter is created on the first non-empty page and is given the quotes list, so later additions
 * need only notifyDataSetChanged. remove and updateLike edit that same list for events from
 * details screens.
 */
package app.timon.screens;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.listener.DetailsListener;
import app.diary.model.Quote;
import app.diary.task.QuoteListTask;
import app.timon.adapters.ImageQuotesAdapter;
import app.timon.adapters.PagedRows;
import app.timon.adapters.TextQuotesAdapter;
import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;
import app.timon.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * A paged list of image quotes (type 1, a grid) or text quotes (type 0) inside a view holding
 * fragment_quotes: it asks for page after page as the list is scrolled, until a page comes back
 * empty.
 */
public abstract class QuoteListLoader {
    protected final ActivityHelper helper;
    private final Context context;
    private final int type;
    private final boolean userQuotes;
    private final ArrayList<Quote> quotes = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final CircularProgressBar progressBar;
    private final LinearLayout emptyLayout;
    private final TextView emptyText;
    private RecyclerView.Adapter<?> adapter;
    /**
     * Advances only after a non-empty page arrives, so a failed or error reply retries the same
     * page next time.
     */
    private int page = 1;
    /**
     * loading blocks overlapping requests; ended stops scroll-triggered loads after an empty page,
     * though the retry button still calls load().
     */
    private boolean ended = false, loading = false;

    public QuoteListLoader(Context context, View root, int type, boolean userQuotes) {
        this.context = context;
        this.type = type;
        this.userQuotes = userQuotes;
        helper = new ActivityHelper(context);
        recyclerView = root.findViewById(R.id.rv_quotes);
        progressBar = root.findViewById(R.id.pb_quotes);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        root.findViewById(R.id.btn_empty_try).setOnClickListener(v -> load());

        LinearLayoutManager layoutManager;
        if (type == 1) {
            final GridLayoutManager grid = new GridLayoutManager(context, 3);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A footer row spans all 3 columns so it sits on its own line; every other row
                    // takes one column.
                    return ((PagedRows.Owner) adapter).isFooter(position) ? grid.getSpanCount() : 1;
                }
            });
            layoutManager = grid;
        } else {
            layoutManager = new LinearLayoutManager(context);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                // The listener's own page number is ignored; the loader's page counter decides
                // what is requested.
                if (!ended) load();
            }
        });
    }

    /** The request for one page. */
    protected abstract RequestBody request(int page);

    public void load() {
        // loading is set only when the task reports onStart, not here.
        if (loading) return;
        if (!helper.isNetworkAvailable()) {
            showEmpty(context.getString(R.string.err_internet_not_conn));
            return;
        }
        new QuoteListTask(new DetailsListener() {
            @Override
            public void onStart() {
                loading = true;
                // The centre spinner appears only for the first page; later pages rely on the
                // adapter's footer.
                if (quotes.isEmpty()) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result, String status, String message, ArrayList<Quote> items, int total) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Checked in order: a result other than "1" is a transport or server failure,
                // status "-1" or "-2" shows the server's message in a dialog and leaves the list
                // untouched, and only then does an empty page end paging.
                if (!result.equals("1")) {
                    showEmpty(context.getString(R.string.err_server));
                } else if (status.equals("-1") || status.equals("-2")) {
                    helper.showError(message);
                } else if (items.isEmpty()) {
                    ended = true;
                    if (adapter != null) ((PagedRows.Owner) adapter).hideLoadingFooter();
                    // If earlier pages loaded, the list stays visible and only the footer goes.
                    if (quotes.isEmpty()) showEmpty(context.getString(R.string.err_no_quotes_found));
                } else {
                    quotes.addAll(items);
                    page++;
                    showList();
                }
            }
        }, request(page)).execute();
    }

    private void showList() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            // Type 1 gets the grid adapter, anything else the text adapter; both receive quotes
            // itself, so they see every later addition.
            adapter = type == 1 ? new ImageQuotesAdapter(context, userQuotes, quotes, quotes)
                    : new TextQuotesAdapter(context, userQuotes, quotes, quotes);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmpty(String message) {
        emptyText.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /** Drops a quote deleted on its details screen. */
    public void remove(String quoteId) {
        // Stops at the first matching id; removing the last quote switches to the empty message
        // instead of a redraw.
        for (int i = 0; i < quotes.size(); i++) {
            if (quotes.get(i).getId().equals(quoteId)) {
                quotes.remove(i);
                if (quotes.isEmpty()) showEmpty(context.getString(R.string.err_no_quotes_found));
                else adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** Shows a like made on a details screen. */
    public void updateLike(String quoteId, boolean liked, String likeCount) {
        // Does not stop at the first match, so every copy of the quote is updated.
        for (Quote quote : quotes) {
            if (quote.getId().equals(quoteId)) {
                quote.setLiked(liked);
                quote.setTotalLikes(likeCount);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
