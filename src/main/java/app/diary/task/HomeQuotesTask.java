/*
 * Loads the home screen data from the quotes API in one background request and splits it into a
 * banner list and six quote lists. When QUOTES_DIARY is an object, doInBackground fills each list
 * from its own array in a fixed order and returns "1". When it is an array, it returns the
 * server's success code and keeps its msg. onPreExecute calls the HomeCallback's onStart first,
 * and onPostExecute passes the code, message and all seven lists to onResult, whether they are
 * filled, empty or partly filled.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.HomeCallback;
import app.diary.model.BannerItem;
import app.diary.model.Quote;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeQuotesTask extends AsyncTask<String, String, String>
{
    private HomeCallback listener;
    private RequestBody params;
    /**
     * The six quote lists are created in the constructor and only appended to in doInBackground.
     * An AsyncTask instance can execute only once, so a list never holds entries from two
     * responses.
     */
    private ArrayList<Quote> featuredQuotes;
    private ArrayList<Quote> popularQuotes;
    private ArrayList<Quote> latestQuotes;
    private ArrayList<Quote> topLikedQuotes;
    private ArrayList<Quote> latestTextQuotes;
    private ArrayList<Quote> todayQuotes;
    /**
     * Set only from the array-form status entry; after an object-form response it stays empty.
     */
    private String msg = "";

    /**
     * Created again in the constructor, so it always starts empty for each task.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<>();

    public HomeQuotesTask(HomeCallback listener, RequestBody params)
    {
        this.listener = listener;
        this.params = params;
        this.featuredQuotes = new ArrayList<>();
        this.popularQuotes = new ArrayList<>();
        this.latestQuotes = new ArrayList<>();
        this.topLikedQuotes = new ArrayList<>();
        this.latestTextQuotes = new ArrayList<>();
        this.todayQuotes = new ArrayList<>();
        this.bannerItems = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... voids)
    {
        // The request is made before the try block, so only the parsing steps below fall back to
        // "0" when they throw.
        String response = ApiClient.request("https://quotes-api.example/api.php", params);
        try {
            JSONObject rootOBJ = new JSONObject(response);
            // get, rather than getJSONObject, lets the code test the value's type before choosing
            // a branch. A missing QUOTES_DIARY key throws here and the result is "0".
            Object quotesDiary = rootOBJ.get("QUOTES_DIARY");
            // an object carries the home sections, an array carries an error status
            if (quotesDiary instanceof JSONObject) {
                // Reads the same value the instanceof check just saw, this time typed as an
                // object.
                JSONObject quoteObject = rootOBJ.getJSONObject("QUOTES_DIARY");
                // Every section key from here on is required. If home_banner or any later array is
                // missing, getJSONArray throws, the lists not yet reached stay empty and the
                // result is "0".
                JSONArray bannerArray = quoteObject.getJSONArray("home_banner");
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject quotesOBJ = bannerArray.getJSONObject(i);
                    String bid = quotesOBJ.getString("bid");
                    String banner_name = quotesOBJ.getString("banner_name");
                    String banner_description = quotesOBJ.getString("banner_description");
                    String banner_image = quotesOBJ.getString("banner_image");

                    // BannerItem takes the image before the description, the reverse of the order
                    // in which the fields are read above.
                    bannerItems.add(new BannerItem(bid, banner_name, banner_image, banner_description));
                }

                // Sections are parsed in the order banner, featured, latest, popular, top liked,
                // today and latest text. After a failure in the popular array, for example, the
                // banner, featured and latest lists are complete and the rest are partial or
                // empty.
                JSONArray featuredArray = quoteObject.getJSONArray("featured_image_quotes");
                for (int i = 0; i < featuredArray.length(); i++) {
                    JSONObject quotesOBJ = featuredArray.getJSONObject(i);
                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    // Spaces in image URLs become %20, so "sunset quote.jpg" becomes
                    // "sunset%20quote.jpg"; all other characters pass through unchanged.
                    String qImageB = quotesOBJ.getString("quote_image_b").replace(" ", "%20");
                    String qImageS = quotesOBJ.getString("quote_image_s").replace(" ", "%20");
                    // already_like is read as a string and parsed, so only the text true in any
                    // letter case gives true; "1" or "yes" give false.
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    // Image quotes carry no text, so both the quote text and the category name
                    // given to Quote are empty strings.
                    String quote = "";
                    Quote mQuote = new Quote(id, catId, "", qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload);
                    featuredQuotes.add(mQuote);
                }

                // Same keys and conversions as the featured section; only the source array and
                // target list differ.
                JSONArray latestArray = quoteObject.getJSONArray("latest_image_quotes");
                for (int i = 0; i < latestArray.length(); i++) {
                    JSONObject quotesOBJ = latestArray.getJSONObject(i);
                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    String qImageB = quotesOBJ.getString("quote_image_b").replace(" ", "%20");
                    String qImageS = quotesOBJ.getString("quote_image_s").replace(" ", "%20");
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    String quote = "";
                    Quote mQuote = new Quote(id, catId, "", qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload);
                    latestQuotes.add(mQuote);
                }

                // Popular entries use the same layout and go to popularQuotes, which onResult
                // receives third, after latestQuotes.
                JSONArray popularArray = quoteObject.getJSONArray("popular_image_quotes");
                for (int i = 0; i < popularArray.length(); i++) {
                    JSONObject quotesOBJ = popularArray.getJSONObject(i);
                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    String qImageB = quotesOBJ.getString("quote_image_b").replace(" ", "%20");
                    String qImageS = quotesOBJ.getString("quote_image_s").replace(" ", "%20");
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    String quote = "";
                    Quote mQuote = new Quote(id, catId, "", qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload);
                    popularQuotes.add(mQuote);
                }

                // Top-liked entries build the same kind of image Quote and fill topLikedQuotes.
                JSONArray topLikedArray = quoteObject.getJSONArray("top_liked_image_quotes");
                for (int i = 0; i < topLikedArray.length(); i++) {
                    JSONObject quotesOBJ = topLikedArray.getJSONObject(i);
                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    String qImageB = quotesOBJ.getString("quote_image_b").replace(" ", "%20");
                    String qImageS = quotesOBJ.getString("quote_image_s").replace(" ", "%20");
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    String quote = "";
                    Quote mQuote = new Quote(id, catId, "", qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload);
                    topLikedQuotes.add(mQuote);
                }

                // today_quote is an array like the other sections, so it may hold any number of
                // entries, and every one is added to todayQuotes.
                JSONArray todayArray = quoteObject.getJSONArray("today_quote");
                for (int i = 0; i < todayArray.length(); i++) {
                    JSONObject quotesOBJ = todayArray.getJSONObject(i);
                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    String qImageB = quotesOBJ.getString("quote_image_b").replace(" ", "%20");
                    String qImageS = quotesOBJ.getString("quote_image_s").replace(" ", "%20");
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    String quote = "";
                    Quote mQuote = new Quote(id, catId, "", qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload);
                    todayQuotes.add(mQuote);
                }

                // Text quotes have no image keys, so their image URLs are empty. Each entry must
                // instead supply quote, quote_bg, quote_font and quote_font_color, which go to the
                // longer Quote constructor.
                JSONArray latestTextArray = quoteObject.getJSONArray("latest_text_quotes");
                for (int i = 0; i < latestTextArray.length(); i++) {
                    JSONObject quotesOBJ = latestTextArray.getJSONObject(i);
                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    String qImageB = "";
                    String qImageS = "";
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    String quote_bg= quotesOBJ.getString("quote_bg");
                    String quote_font= quotesOBJ.getString("quote_font");
                    String quote_font_color= quotesOBJ.getString("quote_font_color");
                    String quote = quotesOBJ.getString("quote");
                    Quote mQuote = new Quote(id, catId, "", qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload, quote_bg, quote_font, quote_font_color);
                    latestTextQuotes.add(mQuote);
                }
                // Reached only after all seven arrays parsed without an exception.
                return "1";
            } else {
                JSONArray statusArray = rootOBJ.getJSONArray("QUOTES_DIARY");
                // Only the first status entry is read; an empty array makes getJSONObject(0)
                // throw, which gives "0".
                JSONObject queryJsonObject1 = statusArray.getJSONObject(0);
                msg = queryJsonObject1.getString("msg");
                // The server's success string becomes the task result itself, so onResult receives
                // that code in place of "1" and gets empty lists with it.
                return queryJsonObject1.getString("success");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        // The list arguments run featured, latest, popular, top liked, today, latest text, then
        // banners, which differs from the field order; a change to HomeCallback must keep the two
        // in step.
        listener.onResult(s, msg, featuredQuotes, latestQuotes, popularQuotes, topLikedQuotes, todayQuotes, latestTextQuotes, bannerItems);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the listener can show progress
        // before the request.
        listener.onStart();
        super.onPreExecute();
    }
}
