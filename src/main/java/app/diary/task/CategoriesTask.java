/*
 * Fetches the category list from the quotes API in the background and delivers it to a
 * CategoriesListener. Each QUOTES_DIARY entry without a "success" key becomes a Category; an entry
 * with one supplies status and message instead. onStart runs before the request and onEnd
 * afterwards with the "1"/"0" outcome, status, message and the collected list.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.CategoriesListener;
import app.diary.model.Category;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<String, String, String> {

    private CategoriesListener listener;
    private RequestBody client;
    private ArrayList<Category> categories;
    /**
     * These defaults reach onEnd unchanged when the reply holds no entry with a "success" key.
     */
    private String status = "1";
    private String message = "0";

    public CategoriesTask(CategoriesListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
        this.categories = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        // The request is made outside the try block, so only the JSON parsing below is turned into
        // a "0" result.
        String response = ApiClient.request("https://quotes-admin.example/api.php", client);
        try {
            JSONObject jsonMainObj = new JSONObject(response);

            JSONArray jsonArray = jsonMainObj.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (!jsonObject.has("success")) {

                    String cid;
                    String cname;
                    String cimg;
                    String cthmb;
                    cid = jsonObject.getString("cid");
                    cname = jsonObject.getString("category_name");
                    // Spaces in image paths become %20 for use as a URL, e.g. "love quotes.png"
                    // becomes "love%20quotes.png".
                    cimg = jsonObject.getString("category_image").replace(" ", "%20");
                    cthmb = jsonObject.getString("category_image_thumb").replace(" ", "%20");

                    Category category = new Category(cid, cname, cimg, cthmb);
                    categories.add(category);
                } else {
                    status = jsonObject.getString("success");
                    message = jsonObject.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            // Categories parsed before the failure stay in the list and are still passed to onEnd
            // alongside the "0" result.
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, status, message, categories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
