/*
 * Home request callbacks. onResult hands over the status, the message, each home section's quotes
 * as a separate list, and the banners.
 */
package app.diary.listener;

import app.diary.model.BannerItem;
import app.diary.model.Quote;

import java.util.ArrayList;

public interface HomeCallback {
    void onStart();

    void onResult(String status, String message, ArrayList<Quote> featured, ArrayList<Quote> latest,
                  ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> today,
                  ArrayList<Quote> textQuotes, ArrayList<BannerItem> banners);
}
