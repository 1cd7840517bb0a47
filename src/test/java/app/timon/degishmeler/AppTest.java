/*
 * Sets up the app's Robolectric tests. Before each test it starts the stub API server once per JVM
 * and points ApiClient at it through a system property. It also registers Picasso's provider and
 * resets the login, ads and category fields and the shared quote cache. The static helpers start
 * activities, click views, tap list rows, press dialog buttons, read text and sign in. Helpers
 * that follow a request go through waitFor, which keeps idling the main looper until a condition
 * holds or fifteen seconds have passed.
 */
package app.timon.degishmeler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.listener.DetailsListener;
import app.diary.model.Quote;
import app.diary.model.UserProfile;
import app.diary.task.QuoteListTask;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import quotesapi.StubApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub API server once, points the app at it and resets the app's shared state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The field is static and set lazily, so every test in the JVM shares one server and its
     * stored data.
     */
    static String serverUrl;
    /**
     * The counter makes each sign-in address differ even when two nanoTime readings match.
     */
    private static int userCount;

    @Before
    public void setUpApp() throws Exception {
        if (serverUrl == null) serverUrl = new StubApiServer("stubs/data/seed.json").start();
        System.setProperty(ApiClient.SERVER_PROPERTY, serverUrl);
        // Picasso.get() takes its context from this provider, so it must be set up before any
        // screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A blank profile with isLoggedIn false makes every test start as a guest.
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
        AppConfig.isLoggedIn = false;
        AppConfig.adsEnabled = false;
        AppConfig.categoryId = "0";
        // openDetails appends to this shared list, so without clearing it entries would build up
        // from test to test.
        QuoteCache.getInstance().getAllQuotes().clear();
        // A fixed ANDROID_ID lets tests ask the server for the likes a guest made under
        // "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network, and online as a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The first page of a quote list, read by the app's own task. */
    static ArrayList<Quote> quotes(String action, String slot1, String userId) {
        // The result is kept in a list inside a final local, so the anonymous listener can store
        // it.
        ArrayList<ArrayList<Quote>> out = new ArrayList<>();
        new QuoteListTask(new DetailsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message, ArrayList<Quote> list, int total) {
                out.add(list);
            }
        }, new ActivityHelper(RuntimeEnvironment.getApplication()).buildRequestParams(action, 1, slot1, "", "", "", "",
                "", "", "", "", "", "", "", "", userId, "", null)).execute();
        // Only the first result is returned. If no reply comes, waitFor fails the test after its
        // time limit.
        waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    /** Opens image details at pos of quotes, as a list screen hands them over. */
    static QuoteDetailsImage openDetails(ArrayList<Quote> quotes, int pos, boolean user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteDetailsImage.class);
        // The quotes go into the intent and also into QuoteCache's full list, as a list screen
        // would hand them over.
        intent.putExtra("pos", pos).putExtra("arr", quotes).putExtra("user", user);
        QuoteCache.getInstance().getAllQuotes().addAll(quotes);
        return start(QuoteDetailsImage.class, intent);
    }

    /** A tap on a list row, as a finger makes it. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // A DOWN and an UP at the row's centre, 10 ms apart, form a single tap for a
        // GestureDetector such as the one in RecyclerItemClickListener.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) {
        // Each round moves the looper's clock 100 ms ahead, then sleeps 20 ms of real time so
        // background threads can run.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the deadline, so a late success still passes
        // and a failure carries a message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started, waiting for it. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so each call gives the next intent. The
        // array slot lets the lambda keep it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener, and idling the looper then runs whatever it posted.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the dialog has no standard message view.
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
        // Registers through the app's own request builder and reads the new id from the first
        // entry of the QUOTES_DIARY array. The profile is then set locally, with no login request.
        JSONObject reply = new JSONObject(ApiClient.request("https://quotes-api.example/api.php",
                helper.buildRequestParams("user_register", 0, "", "", "", "", "normal", "", "", "", "", email, "secret",
                        "Aýna", "+99361000000", "", "", null))).getJSONArray("QUOTES_DIARY").getJSONObject(0);
        String id = reply.getString("user_id");
        AppConfig.currentUser = new UserProfile(id, "Aýna", email, "+99361000000", "", "", "normal");
        AppConfig.isLoggedIn = true;
        return id;
    }
}
