package app.timon.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request body to the API and returns the reply text. The system property
 * "quotes.api.server" (for example http://127.0.0.1:8080) sends every request to that server
 * instead of the host in the URL, keeping the path.
 */
public class ApiClient {
    public static final String SERVER_PROPERTY = "quotes.api.server";
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Returns "" when the server cannot be reached, so the caller's JSON parsing fails. */
    public static String request(String url, RequestBody body) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = HttpUrl.get(url);
        if (server != null && !server.isEmpty()) {
            HttpUrl base = HttpUrl.get(server);
            target = target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        Request request = new Request.Builder().url(target).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
