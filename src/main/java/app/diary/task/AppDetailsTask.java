/*
 * Posts the request body on a background thread and parses the "QUOTES_DIARY" array from the
 * response. It copies the privacy policy and the ad settings from that array into AppConfig's
 * static fields. onPreExecute calls listener.onStart before the request. onPostExecute passes "1"
 * or "0", together with the last success value and message read.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;
import app.timon.utils.AppConfig;

import app.diary.listener.AppDetailsListener;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the app details (privacy policy and ad settings) into AppConfig and reports the parse
 * result with the server's "success" and "msg".
 */
public class AppDetailsTask extends AsyncTask<String, String, String> {
    private AppDetailsListener listener;
    private RequestBody params;
    /**
     * These defaults are reported when the request or the parse fails before any entry is read.
     */
    private String success = "0";
    private String message = "";

    public AppDetailsTask(AppDetailsListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String response = ApiClient.request("https://quotes-api.example/api.php", params);
            JSONArray quotesDiary = new JSONObject(response).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < quotesDiary.length(); i++) {
                JSONObject details = quotesDiary.getJSONObject(i);
                // Each entry overwrites success and message, so with several entries the last
                // one's values are reported.
                success = details.getString("success");
                message = details.getString("msg");
                // Only an entry with a privacy policy updates AppConfig. Such an entry must carry
                // all four ad keys; otherwise a getter throws after appDetails has been replaced,
                // and the task reports "0".
                if (details.has("app_privacy_policy")) {
                    AppConfig.appDetails = new AppConfig.AppDetails(details.getString("app_privacy_policy"));
                    AppConfig.adsEnabled = details.getBoolean("ads_enabled");
                    AppConfig.adNetwork = details.getString("ad_network");
                    AppConfig.adPlacementId = details.getString("ad_placement_id");
                    AppConfig.adInterval = details.getInt("ad_interval");
                }
            }
            // Also reached when the array is empty, which gives "1" with success "0" and an empty
            // message.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread, so the listener can update views directly.
        listener.onResult(s, success, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
