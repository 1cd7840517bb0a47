/*
 * Fetches a list of quotes from the quotes API in the background and delivers them, with any
 * status entry and the num value, to a DetailsListener. doInBackground walks the QUOTES_DIARY
 * array. An entry with a success key is treated as a status record; any other entry becomes an
 * image quote or a text quote. onPostExecute calls onResult with "1" when the whole array parsed,
 * or "0" after an exception.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.DetailsListener;

import app.diary.model.Quote;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteListTask extends AsyncTask<String, String, String>
{
    private DetailsListener listener;
    private RequestBody params;
    private ArrayList<Quote> quotes;
    private String success = "0";
    /**
     * Starts as "0", unlike the other tasks' empty default, so the listener receives "0" as the
     * message when no status entry arrives.
     */
    private String message = "0";

    /**
     * Stays -1 unless some quote entry carries num; when several do, the last one read wins.
     */
    private int num = -1;

    public QuoteListTask(DetailsListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        this.quotes = new ArrayList<Quote>();
    }


    @Override
    protected String doInBackground(String... strings) {
        String response = ApiClient.request("https://quotes-api.example/api.php", params);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray quotesDiary = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < quotesDiary.length(); i++) {
                JSONObject quotesOBJ = quotesDiary.getJSONObject(i);
                // Status and quote entries may be mixed in one array; a status entry updates
                // success and message but adds nothing to quotes.
                if (!quotesOBJ.has("success")) {
                    if(quotesOBJ.has("num"))
                        num = quotesOBJ.getInt("num");

                    String id = quotesOBJ.getString("id");
                    String catId = quotesOBJ.getString("cat_id");
                    String catName = "";
                    if (quotesOBJ.has("category_name"))
                        catName = quotesOBJ.getString("category_name");
                    String qImageB = "";
                    // Missing image keys leave empty strings, as text quotes have. Spaces in
                    // present URLs become %20, so "a b.jpg" becomes "a%20b.jpg".
                    if (quotesOBJ.has("quote_image_b"))
                        qImageB = quotesOBJ.getString("quote_image_b").replace(" ", "%20");
                    String qImageS = "";
                    if (quotesOBJ.has("quote_image_s"))
                        qImageS = quotesOBJ.getString("quote_image_s").replace(" ", "%20");
                    String quote_bg = "";
                    String quote_font = "";
                    String quote_font_color = "";
                    String quote = "";

                    // The quote key marks a text quote. Once it is present, quote_bg, quote_font
                    // and quote_font_color are required too, or getString throws and the task
                    // returns "0".
                    if (quotesOBJ.has("quote")){
                        quote = quotesOBJ.getString("quote");
                        quote_bg = quotesOBJ.getString("quote_bg");
                        quote_font = quotesOBJ.getString("quote_font");
                        quote_font_color = quotesOBJ.getString("quote_font_color");
                    }

                    // parseBoolean gives true only for the text true in any letter case, so a
                    // server value such as "1" reads as false.
                    Boolean alreadyLike = Boolean.parseBoolean(quotesOBJ.getString("already_like"));
                    Boolean alreadyFav = Boolean.parseBoolean(quotesOBJ.getString("already_favourite"));
                    String totalViews = quotesOBJ.getString("total_views");
                    String totalLikes = quotesOBJ.getString("quotes_likes");
                    String totalDownload = quotesOBJ.getString("total_download");
                    Quote mQuote = new Quote(id, catId, catName, qImageB, qImageS, quote, totalLikes, alreadyLike, alreadyFav, totalViews, totalDownload, quote_bg, quote_font, quote_font_color);
                    // quote_status is optional; without it the Quote keeps whatever status its
                    // constructor sets.
                    if (quotesOBJ.has("quote_status")){
                        mQuote.setStatus(quotesOBJ.getBoolean("quote_status"));
                    }
                    quotes.add(mQuote);
                } else {
                    success = quotesOBJ.getString("success");
                    message = quotesOBJ.getString("msg");
                }
            }

            // If an entry throws partway through the array, quotes added before it stay in the
            // list and still reach the listener alongside "0".
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, success, message, quotes, num);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
