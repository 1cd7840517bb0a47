/*
 * Drives the app under Robolectric the way a user would. It starts a local stub API server and
 * points ApiClient at it through a system property. It builds the splash activity, then follows
 * each activity start the app requests by building that activity from the started intent. After
 * each new screen, and once more at the end, print walks the visible view tree depth first and
 * prints every non-empty text. The loop stops after 3000 ms pass with no new activity, and then
 * the server is stopped.
 */
package app.timon.degishmeler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.timon.utils.ApiClient;
import quotesapi.StubApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone: starts the stub API server on 127.0.0.1, points the app at it, launches the
 * manifest's launcher activity and opens each screen the app starts, printing what each shows.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        StubApiServer server = new StubApiServer("stubs/data/seed.json");
        // The server address goes into the property before the first activity is built, so it is
        // already in place when a screen sends its first request.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.start());
        // Registers Picasso's content provider, which Picasso.get() relies on for its context,
        // because the screens load their images through Picasso.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(current);
        long quietSince = System.currentTimeMillis();
        // Quiet-period loop: each newly opened screen resets quietSince. For example, screens
        // opening at 0.5 s and 1.2 s end the run at about 4.2 s.
        while (System.currentTimeMillis() - quietSince < 3000) {
            // Runs the pending main-looper tasks so that screens can react and start their next
            // activity.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Takes the oldest recorded activity start, or null if nothing new was started.
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Only intents that name a component are followed. asSubclass throws if the class
                // is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                print(current);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        print(current);
        server.stop();
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts) System.out.println("   " + text);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and everything under it are skipped, so only on-screen text is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
