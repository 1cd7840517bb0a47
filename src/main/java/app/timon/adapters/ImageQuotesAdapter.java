/*
 * Shows image quotes in a RecyclerView whose row count and view types come from a PagedRows built
 * on items. Null entries therefore become ad rows, and a footer may follow the last item. Quote
 * rows reuse QuoteListAdapter.ImageHolder, stretched to the parent's width. A tap copies quotes
 * into the shared QuoteCache and opens QuoteDetailsImage with the quote's index in quotes, the
 * list itself and the user-quotes flag.
 */
package app.timon.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.model.Quote;
import app.timon.degishmeler.QuoteDetailsImage;
import app.timon.degishmeler.R;
import app.timon.utils.QuoteCache;

import java.util.ArrayList;

/**
 * A grid of image quotes with ad rows (the null entries of items) and a loading footer. A tap
 * opens the details screen at that quote's index in quotes.
 */
public class ImageQuotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PagedRows.Owner {
    private final Context context;
    private final boolean userQuotes;
    /**
     * items holds the displayed rows, nulls included; quotes holds only quotes. A row is mapped to
     * its index in quotes with indexOf, and since Quote does not override equals, that match is by
     * identity.
     */
    private final ArrayList<Quote> items, quotes;
    private final PagedRows rows;

    public ImageQuotesAdapter(Context context, boolean userQuotes, ArrayList<Quote> items, ArrayList<Quote> quotes) {
        this.context = context;
        this.userQuotes = userQuotes;
        this.items = items;
        this.quotes = quotes;
        rows = new PagedRows(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer and ad rows get plain holders from PagedRows, and onBindViewHolder leaves them
        // unbound.
        if (viewType != PagedRows.TYPE_QUOTE) return PagedRows.plainRow(parent, viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_image, parent, false);
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new QuoteListAdapter.ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof QuoteListAdapter.ImageHolder)) return;
        ((QuoteListAdapter.ImageHolder) holder).bind(items.get(position));
        // The position is read at tap time, so rows inserted or removed since binding still open
        // the tapped quote.
        holder.itemView.setOnClickListener(v -> openDetails(items.get(holder.getAdapterPosition())));
    }

    private void openDetails(Quote quote) {
        // The cache is emptied before the copy, so it holds just this list rather than appending
        // to an earlier one.
        QuoteCache.getInstance().getAllQuotes().clear();
        QuoteCache.getInstance().getAllQuotes().addAll(quotes);
        Intent intent = new Intent(context, QuoteDetailsImage.class);
        // indexOf returns -1 when the tapped quote is not in quotes.
        intent.putExtra("pos", quotes.indexOf(quote));
        intent.putExtra("arr", quotes);
        intent.putExtra("user", userQuotes);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return rows.count();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.viewType(position);
    }

    @Override
    public PagedRows rows() {
        return rows;
    }
}
