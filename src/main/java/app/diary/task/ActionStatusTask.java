/*
 * Sends the given request body to the quotes API on a background thread and passes the server's
 * status code and message to a ProfileFetchListener. onPreExecute calls onStart first.
 * doInBackground copies each QUOTES_DIARY entry's success and msg into fields. onPostExecute hands
 * those fields to onResult with "1" if the response parsed, or "0" if any step threw.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.ProfileFetchListener;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionStatusTask extends AsyncTask<String, String, String>
{
    private ProfileFetchListener listener;
    private RequestBody params;

    private String success = "0";
    private String message = "";

    public ActionStatusTask(ProfileFetchListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String response = ApiClient.request("https://quotes-api.example/api.php", params);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray quotesDiary = jsonObject.getJSONArray("QUOTES_DIARY");
            // Each entry overwrites both fields, so with two entries the listener sees only the
            // second one's values.
            for (int i = 0; i < quotesDiary.length(); i++){
                JSONObject jsonObject1 = quotesDiary.getJSONObject(i);
                success = jsonObject1.getString("success");
                message = jsonObject1.getString("msg");
            }
            return "1";
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, success, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
