package app.timon.adapters;

import android.content.Context;
import android.view.ViewGroup;

import app.diary.model.Quote;

import java.util.ArrayList;

/**
 * Text quote rows as QuotesTextAdapter shows them, with ad rows (the null entries of items) and a
 * loading footer. The details screen skips the ad slots of the list it is handed.
 */
public class TextQuotesAdapter extends QuotesTextAdapter implements PagedRows.Owner {
    private final PagedRows rows;

    public TextQuotesAdapter(Context context, boolean userQuotes, ArrayList<Quote> items, ArrayList<Quote> quotes) {
        super(context, items);
        rows = new PagedRows(items);
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PagedRows.TYPE_QUOTE) return super.onCreateViewHolder(parent, viewType);
        return new QuoteViewHolder(PagedRows.plainRow(parent, viewType).itemView);
    }

    @Override
    public void onBindViewHolder(QuoteViewHolder holder, int position) {
        if (getItemViewType(position) == PagedRows.TYPE_QUOTE) super.onBindViewHolder(holder, position);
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
