package app.timon.degishmeler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.diary.model.UserProfile;
import app.timon.utils.ActivityHelper;
import app.timon.utils.ApiClient;
import app.timon.utils.AppConfig;
import app.timon.utils.QuoteCache;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import quotesapi.StubApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub API server once, points the app at it and resets the app's shared state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static String serverUrl;
    private static int userCount;

    @Before
    public void setUpApp() throws Exception {
        if (serverUrl == null) serverUrl = new StubApiServer("stubs/data/seed.json").start();
        System.setProperty(ApiClient.SERVER_PROPERTY, serverUrl);
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
        AppConfig.isLoggedIn = false;
        AppConfig.adsEnabled = false;
        AppConfig.categoryId = "0";
        QuoteCache.getInstance().getAllQuotes().clear();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started, waiting for it. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers a new account through the app's request builder and signs it in. */
    static String signIn() throws Exception {
        String email = "user" + (++userCount) + System.nanoTime() + "@mail.tm";
        ActivityHelper helper = new ActivityHelper(RuntimeEnvironment.getApplication());
        JSONObject reply = new JSONObject(ApiClient.request("https://quotes-api.example/api.php",
                helper.buildRequestParams("user_register", 0, "", "", "", "", "normal", "", "", "", "", email, "secret",
                        "Aýna", "+99361000000", "", "", null))).getJSONArray("QUOTES_DIARY").getJSONObject(0);
        String id = reply.getString("user_id");
        AppConfig.currentUser = new UserProfile(id, "Aýna", email, "+99361000000", "", "", "normal");
        AppConfig.isLoggedIn = true;
        return id;
    }
}
