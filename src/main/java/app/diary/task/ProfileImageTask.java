/*
 * Sends the request body to the quotes API in the background and reports the server's status to a
 * ProfileCallback. If the response carries one, the profile image value is reported too.
 * doInBackground reads success, msg and an optional user_profile from each QUOTES_DIARY entry.
 * onPostExecute passes them on after onStart has already run.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.ProfileCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileImageTask extends AsyncTask<String, String, String>
{
    private ProfileCallback listener;
    private RequestBody params;

    private String success = "0";
    private String message = "";
    private String profileImage = "";

    public ProfileImageTask(ProfileCallback listener, RequestBody params) {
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
                // user_profile is optional: when no entry carries it, profileImage stays empty,
                // while success and msg remain required in every entry.
                if (jsonObject1.has("user_profile"))
                    profileImage = jsonObject1.getString("user_profile");
            }

            return "1";
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        // The image value comes first here, ahead of the task result "1" or "0", so the argument
        // order differs from the other status tasks.
        listener.onResult(profileImage, s, success, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
