/*
 * Posts a prepared request body to the quotes API on a background thread and reports through a
 * ProfileFetchListener. onStart fires before the request, then onResult receives "1" if the reply
 * parsed or "0" on any error, together with the "success" and "msg" values read from the reply's
 * QUOTES_DIARY array. The status and message fields are filled in doInBackground and read in
 * onPostExecute.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.ProfileFetchListener;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResultTask extends AsyncTask<String, String, String> {

    private ProfileFetchListener listener;
    private RequestBody client;
    private String status = "0";
    private String message="";

    public ApiResultTask(ProfileFetchListener listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String response = ApiClient.request("https://quotes-admin.example/api.php", client);
            JSONObject jsonMainObj = new JSONObject(response);
            JSONArray jsonArray = jsonMainObj.getJSONArray("QUOTES_DIARY");
            // Each array element overwrites status and message, so only the last element's values
            // reach the listener; an empty array leaves the defaults "0" and "".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                status = jsonObject.getString("success");
                message = jsonObject.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

}
