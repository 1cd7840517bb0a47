/*
 * Shows text quotes as cards in a RecyclerView, painting each card and its share, like and view
 * controls with the quote's own background and font colors and an optional asset font. Taps on the
 * text or share area go through ActivityHelper.handleItemClick to actionListener with the action
 * "list" or "share"; taps on the like area call sendLike or sendLikeWithDeviceId. A like is posted
 * with StatusResultTask, and when the reply parses the quote's liked flag and like count are
 * updated and the row is rebound. The quotes list is held by reference and changed in place.
 */
package app.timon.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.timon.degishmeler.QuoteDetailsText;
import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.QuoteCache;

import app.diary.listener.ListActionListener;
import app.diary.listener.ProfileFetchListener;
import app.diary.model.Quote;
import app.diary.task.StatusResultTask;

import java.util.ArrayList;

public class QuotesTextAdapter extends RecyclerView.Adapter<QuotesTextAdapter.QuoteViewHolder> {

    private ArrayList<Quote> quotes;
    public Context context;
    private ActivityHelper actionHelper;

    /**
     * Dispatches by action string; an action other than "share" or "list" does nothing.
     */
    ListActionListener actionListener = new ListActionListener() {

        @Override

        public void onClick(int listPosition, String action) {

            switch (action) {

                case "share":

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    sharingIntent.setType("text/plain");

                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));

                    // The shared text is the quote, a blank line, then the app name and a store
                    // link built from this app's package name.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, quotes.get(listPosition).getQuote() + "\n\n" + context.getResources().getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + context.getPackageName());

                    context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_via)));

                    break;
                case "list":
                    // Adding items from quotes arr to global arr
                    QuoteCache.getInstance().getAllQuotes().clear();
                    QuoteCache.getInstance().getAllQuotes().addAll(quotes);
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    // Get index
                    intent.putExtra("pos", listPosition);
                    // The list goes into the intent as a Serializable extra, so every Quote in it
                    // must be serializable when the activity starts.
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
            }
        }


    };


    public QuotesTextAdapter(Context context, ArrayList<Quote> list) {
        quotes = list;
        this.context = context;
        actionHelper = new ActivityHelper(context, actionListener);

    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false);
        return new QuoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    /**
     * Looks up each row's views once per inflated layout so rebinding only sets values; quoteFont
     * keeps the typeface applied at the last bind.
     */
    class QuoteViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView quoteText;
        AppCompatImageView likeIcon;
        AppCompatImageView viewsIcon;
        TextView likeCountText;
        TextView viewsCountText;
        Typeface quoteFont;
        RelativeLayout textContainer;
        LinearLayout shareLayout;
        LinearLayout likeLayout;
        AppCompatImageView shareIcon;
        TextView shareLabel;

        QuoteViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_text);
            textContainer = itemView.findViewById(R.id.ll_text);
            shareLayout = itemView.findViewById(R.id.ll_text_share);
            likeLayout = itemView.findViewById(R.id.ll_text_like);
            likeIcon = itemView.findViewById(R.id.iv_like_text);
            viewsIcon = itemView.findViewById(R.id.iv_views_text);
            quoteText = itemView.findViewById(R.id.tv_quote);
            likeCountText = itemView.findViewById(R.id.tv_like_text);
            viewsCountText = itemView.findViewById(R.id.tv_views_text);
            shareIcon = itemView.findViewById(R.id.shareB);
            shareLabel = itemView.findViewById(R.id.shareText);

        }

    }

    @Override
    public void onBindViewHolder(QuoteViewHolder holder, final int position) {
        // Color.parseColor throws IllegalArgumentException for a color string it cannot read, so
        // both color fields must hold forms such as "#RRGGBB"; the font color also tints the like,
        // view and share icons.
        holder.cardView.setCardBackgroundColor(Color.parseColor(quotes.get(position).getBgColor()));
        holder.quoteText.setTextColor(Color.parseColor(quotes.get(position).getFontColor()));
        holder.likeCountText.setTextColor(Color.parseColor(quotes.get(position).getFontColor()));
        holder.viewsCountText.setTextColor(Color.parseColor(quotes.get(position).getFontColor()));
        holder.shareLabel.setTextColor(Color.parseColor(quotes.get(position).getFontColor()));
        ImageViewCompat.setImageTintList(holder.shareIcon, ColorStateList.valueOf(Color.parseColor(quotes.get(position).getFontColor())));
        ImageViewCompat.setImageTintList(holder.likeIcon, ColorStateList.valueOf(Color.parseColor(quotes.get(position).getFontColor())));
        ImageViewCompat.setImageTintList(holder.viewsIcon, ColorStateList.valueOf(Color.parseColor(quotes.get(position).getFontColor())));
        quotes.get(position).getFontColor().trim().equals("");
        // A blank font name leaves the TextView's current typeface as it is; otherwise the file is
        // loaded from assets under fonts/quotes/.
        if (!quotes.get(position).getFont().trim().equals("")) {
            holder.quoteFont = Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + quotes.get(position).getFont());
            holder.quoteText.setTypeface(holder.quoteFont);
        }

        // Counts are stored as strings, parsed to double and shortened by
        // ActivityHelper.formatNumber; non-numeric text throws NumberFormatException.
        holder.likeCountText.setText(actionHelper.formatNumber(Double.parseDouble(quotes.get(position).getTotalLikes())));
        holder.viewsCountText.setText(actionHelper.formatNumber(Double.parseDouble(quotes.get(position).getTotalViews())));
        holder.quoteText.setText(quotes.get(position).getQuote());

        if (quotes.get(holder.getAdapterPosition()).isLiked()) {
            holder.likeIcon.setImageResource(R.drawable.ic_like_active);
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_like);
        }

        // Each handler reads getAdapterPosition at tap time, so it uses the row's current index
        // rather than the position passed to this bind.
        holder.textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelper.handleItemClick(holder.getAdapterPosition(), "list");
            }
        });


        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelper.handleItemClick(holder.getAdapterPosition(), "share");
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users like under their user id; otherwise the device's ANDROID_ID
                // identifies the like.
                if (AppConfig.isLoggedIn) {
                    sendLike(quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                } else {
                    sendLikeWithDeviceId(quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * @param qid To identify quote with id
     */
    private void sendLike(final String qid, final int position) {
        // The requested status is the opposite of the current state: "1" asks to like an unliked
        // quote, "0" asks to unlike a liked one.
        if (actionHelper.isNetworkAvailable()) {
            String status = "0";
            if (!quotes.get(position).isLiked()) {
                status = "1";
            }
            // The callback's status parameter hides the local one and holds the server's success
            // value; nothing changes unless the request parsed (result "1").
            new StatusResultTask(new ProfileFetchListener() {
                @Override
                public void onResult(String result, String status, String message) {
                    if (result.equals("1")) {
                        // Reply "1" marks the quote liked and adds one, e.g. totalLikes "12"
                        // becomes "13"; any other reply marks it unliked and subtracts one.
                        if (status.equals("1")) {
                            String count = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) + 1);
                            quotes.get(position).setLiked(true);
                            quotes.get(position).setTotalLikes(count);

                        } else {
                            String count = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) - 1);
                            quotes.get(position).setLiked(false);
                            quotes.get(position).setTotalLikes(count);
                        }
                        // Rebinding the row redraws the like icon and the formatted count from the
                        // updated quote.
                        notifyItemChanged(position);
                    }
                }

                @Override
                public void onStart() {

                }
            }, actionHelper.buildRequestParams("get_text_like", 0, qid, "", status, "", "", "", "", "",
                    "", "", "", "", "", AppConfig.currentUser.getUserId(), "", null)).execute();
        } else {
            // Without a connection no request is sent and the like state stays as it is.
            actionHelper.showToast(context.getString(R.string.err_internet_not_conn));

        }
    }

    /**
     * @param qid To identify quote with id
     */
    private void sendLikeWithDeviceId(final String qid, final int position) {
        if (actionHelper.isNetworkAvailable()) {
            String status = "0";
            if (!quotes.get(position).isLiked()) {
                status = "1";
            }
            // ANDROID_ID takes the place of the user id in the request, so anonymous likes are
            // keyed to this device.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            new StatusResultTask(new ProfileFetchListener() {
                @Override
                public void onResult(String result, String status, String message) {
                    if (result.equals("1")) {
                        // Same update as sendLike: "1" sets liked and adds one to the count,
                        // anything else clears liked and subtracts one.
                        if (status.equals("1")) {
                            String count = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) + 1);
                            quotes.get(position).setLiked(true);
                            quotes.get(position).setTotalLikes(count);
                        } else {
                            String count = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) - 1);
                            quotes.get(position).setLiked(false);
                            quotes.get(position).setTotalLikes(count);
                        }
                        notifyItemChanged(position);
                    }
                }

                @Override
                public void onStart() {

                }
            }, actionHelper.buildRequestParams("get_text_like", 0, qid,
                    "", status, "", "", "",
                    "", "", "", "",
                    "", "", "", deviceId
                    , "", null)).execute();
        } else {
            actionHelper.showToast(context.getString(R.string.err_internet_not_conn));

        }
    }

}
