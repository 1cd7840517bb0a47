/*
 * Binds a fixed list of image quotes, one ImageHolder per quote, without click handling.
 * ImageQuotesAdapter also uses ImageHolder for its quote rows. The context argument is accepted
 * but not stored.
 */
package app.timon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.model.Quote;
import app.timon.degishmeler.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A home section's image quotes; the section's own click listener opens them. */
public class QuoteListAdapter extends RecyclerView.Adapter<QuoteListAdapter.ImageHolder> {
    private final ArrayList<Quote> quotes;

    public QuoteListAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        holder.bind(quotes.get(position));
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    /**
     * Shared by both image adapters. It holds the single ImageView of layout_quote_image.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_quote);
        }

        void bind(Quote quote) {
            // Prefers the thumbnail and falls back to the full image when the thumbnail is empty.
            // A null thumbnail throws here. The placeholder shows until loading finishes.
            String url = quote.getImageThumb().isEmpty() ? quote.getImage() : quote.getImageThumb();
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(image);
        }
    }
}
