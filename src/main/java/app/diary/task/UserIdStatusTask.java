/*
 * Posts the request body to the quotes API in the background and returns the server's success
 * code, msg and, when present, a user id to a QuoteListCallback. onStart is called first. After
 * doInBackground has read every QUOTES_DIARY entry, onResult receives "1", or "0" if an exception
 * was caught, followed by the three fields.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.QuoteListCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserIdStatusTask extends AsyncTask<String, String, String>
{
    private QuoteListCallback listener;
    private RequestBody params;

    private String success = "0";
    private String message = "";
    private String userId = "";

    public UserIdStatusTask(QuoteListCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String response = ApiClient.request("https://quotes-api.example/api.php", params);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray quotesDiary = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < quotesDiary.length(); i++){
                JSONObject jsonObject1 = quotesDiary.getJSONObject(i);
                success = jsonObject1.getString("success");
                message = jsonObject1.getString("msg");
                // user_id is optional while success and msg are required; userId stays empty
                // unless some entry carries it, and a later entry's value replaces an earlier one.
                if (jsonObject1.has("user_id"))
                    userId = jsonObject1.getString("user_id");
            }

            return "1";
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, success, message, userId);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
