/*
 * Checks the splash screen, the home screen's server sections, the offline retry paths, search
 * from the top bar, the categories tab, the profile popup menu and back handling on MainActivity.
 * Each test starts activities under Robolectric and reads the results from views, toasts, dialogs
 * and the next started intent through AppTest's helpers. The offline cases call setOnline before
 * starting an activity. The guest-likes case first likes a quote on the details screen, then
 * checks that the home list carries that like.
 */
package app.timon.degishmeler;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.diary.model.Quote;
import app.timon.utils.AppConfig;
import quotes.core.fragments.CategoriesFragment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    @Test
    public void splashLoadsDetailsAndOpensMainScreen() {
        SplashActivity splash = start(SplashActivity.class);
        Intent next = nextStarted(splash);
        // On a first run the splash starts MainActivity and finishes. The details it loaded hold a
        // privacy policy and leave ads off.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.appDetails.getPrivacyPolicy().contains("Gizlinlik"));
        assertFalse(AppConfig.adsEnabled);

        // With the details already loaded, the splash moves on at once, or asks to retry offline.
        splash.getSharedPreferences("quotes_prefs", 0).edit().putBoolean("fetch_details", false).commit();
        // A new splash instance reads the stored flag and goes straight on to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(start(SplashActivity.class)).getComponent().getClassName());
        setOnline(false);
        start(SplashActivity.class);
        assertEquals(splash.getString(R.string.err_connect_net_try), dialogText());
    }

    @Test
    public void splashOfflineOffersRetry() {
        setOnline(false);
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(splash.getString(R.string.err_connect_net_try), dialogText());
        // The splash stays open behind the retry dialog instead of finishing.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void homeShowsSectionsFromServerAndOpensDetails() {
        MainActivity main = start(MainActivity.class);
        RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null && latest.getChildCount() > 0);
        int shown = latest.getAdapter().getItemCount();
        assertTrue(shown >= 8);
        // The count label joins the adapter size and the quotes string with one space; with eight
        // quotes shown it reads "8 " followed by that string.
        assertEquals(shown + " " + main.getString(R.string.quotes), text(main, R.id.tv_no_latest));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_text).getVisibility());
        // The text section shows and the popular section is hidden; login_main is visible, as no
        // one signs in during this test.
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_pop).getVisibility());
        assertTrue(((RecyclerView) main.findViewById(R.id.rv_home_text)).getAdapter().getItemCount() >= 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_main).getVisibility());

        androidx.viewpager.widget.ViewPager banners = main.findViewById(R.id.viewPager_home);
        // Clicking the first banner page opens BannerActivity with the banner's name in the
        // extras.
        banners.getChildAt(0).performClick();
        Intent banner = nextStarted(main);
        assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("Günüň jümleleri", banner.getStringExtra("name"));

        tap(latest, 2);
        Intent details = nextStarted(main);
        assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
        // Row 2 is passed as pos 2, and the quote cache holds as many quotes as the home list
        // shows.
        assertEquals(2, details.getIntExtra("pos", -1));
        assertEquals(shown, app.timon.utils.QuoteCache.getInstance().getAllQuotes().size());

        // Leaving home and coming back stops the old banner timer.
        java.util.function.LongSupplier timers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).count();
        // java.util.Timer names its threads "Timer-" plus a number, so this counts the live
        // timers. Two round trips from home to categories must leave the count where it began.
        long running = timers.getAsLong();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < 2; i++) {
            tabs.setSelectedItemId(R.id.cat);
            tabs.setSelectedItemId(R.id.home);
        }
        waitFor(() -> timers.getAsLong() == running);
    }

    @Test
    public void homeOfflineShowsRetry() {
        setOnline(false);
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_home).getVisibility());
        // Starting offline hides the home content, shows the empty layout and toasts the
        // not-connected message.
        assertEquals(main.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Back online, the retry button reloads and swaps the empty layout for the home content.
        click(main, R.id.btn_empty_try);
        waitFor(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void homeShowsAGuestsLikes() {
        // A fixed ANDROID_ID, set before both the like and the home load, so both run under the
        // same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-home");
        ArrayList<Quote> latest = quotes("get_latest_image_quotes", "", "");
        QuoteDetailsImage details = openDetails(latest, 0, false);
        click(details, R.id.likedislike);
        // Waits for the like to land before the home screen starts.
        waitFor(() -> details.quotes.get(0).isLiked());

        MainActivity main = start(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.rv_home_latest);
        waitFor(() -> home.getChildCount() > 0);
        tap(home, 0);
        for (Quote q : (ArrayList<Quote>) nextStarted(main).getSerializableExtra("arr")) {
            // Each quote handed to details is liked exactly when it is the quote liked above.
            assertEquals(q.getId().equals(latest.get(0).getId()), q.isLiked());
        }
    }

    @Test
    public void searchTabsMenuAndBack() {
        MainActivity main = start(MainActivity.class);
        SearchView search = main.findViewById(R.id.search_now);
        // Submitting the query (true) starts SearchQuotes with the text as its search extra.
        search.setQuery("Söýgi", true);
        Intent searchIntent = nextStarted(main);
        assertEquals(SearchQuotes.class.getName(), searchIntent.getComponent().getClassName());
        assertEquals("Söýgi", searchIntent.getStringExtra("search"));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.cat);
        // The categories fragment is looked up by the categories string, which serves as its tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories)) != null);
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories));
        assertTrue(shown instanceof CategoriesFragment);
        assertEquals(main.getString(R.string.categories), text(main, R.id.title));

        click(main, R.id.profile);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly for each item: upload, share and mail open
        // UploadQuotes, LoginActivity and ProfileActivity in turn.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.upload));
        assertEquals(UploadQuotes.class.getName(), nextStarted(main).getComponent().getClassName());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mail));
        assertEquals(ProfileActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // With the categories fragment on the back stack, back does not finish the activity. Once
        // the stack is popped, the first back press only shows the toast, and the second one
        // finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.getSupportFragmentManager().popBackStackImmediate();
        main.onBackPressed();
        assertEquals("Çykmak üçin ýene bir gezek basyň", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
