/*
 * Fetches the current user's profile from the quotes API and replaces the shared
 * AppConfig.currentUser with it, keeping the previous login type and session value. doInBackground
 * reads each QUOTES_DIARY entry and rebuilds the profile there. onPostExecute reports "1" or "0"
 * with success and message to a ProfileFetchListener, after onPreExecute has called onStart. The
 * swap happens on the background thread, so UI code can see the new profile before onResult runs.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;
import app.timon.utils.AppConfig;

import app.diary.listener.ProfileFetchListener;

import app.diary.model.UserProfile;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask<String, String, String> {
    private ProfileFetchListener listener;
    private RequestBody params;

    private String success = "0";
    /**
     * Nothing in this class assigns it, so onResult always receives an empty message.
     */
    private String message = "";

    public UserProfileTask(ProfileFetchListener listener, RequestBody params)
    {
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
                // user_id is required: if it is missing, getString throws and the task returns
                // "0", with success already taken from this entry.
                String userId = jsonObject1.getString("user_id");

                if(userId != null ) {
                    String name = jsonObject1.getString("name");
                    String email = jsonObject1.getString("email");
                    String phone = jsonObject1.getString("phone");
                    String user_profile = jsonObject1.getString("user_profile");

                    // Both values come from the profile about to be replaced, so they must be read
                    // before the assignment below. If AppConfig.currentUser is null here, the call
                    // throws and the task returns "0".
                    String platformValue = AppConfig.currentUser.getLoginType();
                    String tokenValue = AppConfig.currentUser.getSessionValue();
                    // The new profile takes user_id, name, email, phone and user_profile from the
                    // response, while the session value and login type carry over from the old
                    // one. Note that the constructor takes the token before the platform.
                    AppConfig.currentUser = new UserProfile(userId, name, email, phone, user_profile, tokenValue, platformValue);
                }else {
                    success = "0";
                }
            }

            return "1";
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, success, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute()
    {
        listener.onStart();
        super.onPreExecute();
    }
}
