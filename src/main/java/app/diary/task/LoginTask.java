/*
 * Posts the given request body to the quotes API in the background and reports the outcome to a
 * LoginCallback. doInBackground walks the QUOTES_DIARY array and records each entry's success
 * code. Depending on that code, it also records either the user id and name or the error message.
 * onPostExecute forwards all of these with "1" for a parsed response or "0" after an exception.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.timon.utils.ApiClient;

import app.diary.listener.LoginCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String>
{
    private LoginCallback listener;
    private RequestBody params;
    private String userId = "";
    private String name = "";
    private String success = "0";
    private String message = "";

    public LoginTask(LoginCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }


    @Override
    protected String doInBackground(String... strings)
    {
        try {
            String response = ApiClient.request("https://quotes-api.example/api.php", params);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray quotesDiary = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < quotesDiary.length(); i++)
            {
                JSONObject jsonObject1 = quotesDiary.getJSONObject(i);
                success = jsonObject1.getString("success");
                // Only a success value of exactly "1" supplies user_id and name; any other value,
                // such as "0", supplies msg instead. So after a failed login userId and name stay
                // empty, and after a success message stays empty.
                if(success.equals("1")){
                    userId = jsonObject1.getString("user_id");
                    name = jsonObject1.getString("name");
                }else {
                    message = jsonObject1.getString("msg");
                }
            }

            // "1" here means only that the response parsed; whether the login itself succeeded is
            // carried by the success field.
            return "1";
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, success, message, userId, name);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

}
