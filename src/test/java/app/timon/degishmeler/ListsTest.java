/*
 * Drives the list screens under Robolectric: the tabs and home buttons that open the latest,
 * top-liked and popular lists, a category's paged quotes, search, a banner's quotes and the ad
 * slots mixed into lists. Most checks start an activity, wait for a RecyclerView to fill, click a
 * row and read the quote list that the next started intent carries under "arr". The helpers
 * openedList, shownList, scrollUntil and assertSlots are shared by the tests. upload adds quotes
 * for a signed-in user before the category and search tests count them. AppConfig's ad fields are
 * static, so the ad test sets them itself.
 */
package app.timon.degishmeler;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.util.ArrayList;

import app.diary.model.Quote;
import app.timon.utils.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListsTest extends AppTest {
    /**
     * Waits until the list has more children than the position, because
     * findViewHolderForAdapterPosition gives null for a row not laid out yet. It then clicks that
     * row and returns the quotes sent to the activity the click started.
     */
    private static ArrayList<Quote> openedList(MainActivity main, RecyclerView list, int position) {
        waitFor(() -> list.getChildCount() > position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (ArrayList<Quote>) nextStarted(main).getSerializableExtra("arr");
    }

    private static RecyclerView shownList(MainActivity main) {
        // A one-slot array, because the lambda can only capture an effectively final local, so the
        // loop stores into the array instead.
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Each visible fragment whose view holds rv_quotes overwrites the slot, so when
                // several match, the last one in the fragment manager's order is returned.
                if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.rv_quotes) != null) {
                    found[0] = f.getView().findViewById(R.id.rv_quotes);
                }
            }
            // Only a list with at least one child counts as found, so callers can click row 0
            // straight away.
            return found[0] != null && found[0].getChildCount() > 0;
        });
        return found[0];
    }

    @Test
    public void latestTopLikedAndPopularLists() {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.news);
        waitFor(() -> main.findViewById(R.id.viewpager) != null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Takes the list from the pager's first child view; the title check below expects the
        // latest string while it shows.
        RecyclerView texts = ((View) pager.getChildAt(0)).findViewById(R.id.rv_quotes);
        waitFor(() -> texts.getAdapter() != null && texts.getChildCount() > 0);
        assertEquals(main.getString(R.string.latest), text(main, R.id.title));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.trend);
        ArrayList<Quote> topLiked = openedList(main, shownList(main), 0);
        // Likes arrive as strings and are parsed pair by pair, so the top-liked list must run from
        // most to fewest likes, with ties allowed. A list of 0 or 1 quotes passes with no check.
        for (int i = 1; i < topLiked.size(); i++) {
            assertTrue(Integer.parseInt(topLiked.get(i - 1).getTotalLikes()) >= Integer.parseInt(topLiked.get(i).getTotalLikes()));
        }

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.home);
        waitFor(() -> main.findViewById(R.id.button_all_latest) != null);
        click(main, R.id.button_all_latest);
        assertEquals(main.getString(R.string.latest), text(main, R.id.title));
        main.onBackPressed();
        assertEquals(main.getString(R.string.home), text(main, R.id.title));
        // Waiting for an empty back stack makes sure the popular button is clicked on the home
        // screen itself, after the pop has finished.
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        main.findViewById(R.id.button_all_popular).performClick();
        assertEquals(main.getString(R.string.popular), text(main, R.id.title));
        ArrayList<Quote> popular = openedList(main, shownList(main), 0);
        // The same check for views: each popular quote has at least as many views as the one after
        // it.
        for (int i = 1; i < popular.size(); i++) {
            assertTrue(Integer.parseInt(popular.get(i - 1).getTotalViews()) >= Integer.parseInt(popular.get(i).getTotalViews()));
        }
    }

    @Test
    public void categoryOpensItsQuotesPageByPage() throws Exception {
        String user = signIn();
        // Six quotes go into category "2" before the list opens, so the size check below has them
        // to count.
        for (int i = 0; i < 6; i++) {
            upload(user, "2", "Söýgi jümlesi " + i);
        }
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.cat);
        RecyclerView categories = shownList(main);
        ((Button) categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_category_text)).performClick();
        Intent intent = nextStarted(main);
        assertEquals("2", intent.getStringExtra("cid"));
        assertEquals(0, intent.getIntExtra("pos", -1));

        QuotesByCategory category = start(QuotesByCategory.class, intent);
        scrollUntil(category.recyclerView, () -> category.noMoreQuotes);
        assertTrue(category.quotes.size() > 6);
        // (n + 5) / 6 rounds n / 6 up, which is the number of six-quote pages behind n quotes.
        // With 13 quotes that is 3, so page must read 4.
        assertEquals(category.page - 1, (category.quotes.size() + 5) / 6);
        // Once paging is over, the position just past the last quote is not treated as a footer.
        assertFalse(category.textQuotesAdapter.isFooter(category.quotes.size()));
        assertEquals("Söýgi", text(category, R.id.cat_name));
    }

    private static void upload(String user, String category, String text) throws Exception {
        // Sends an upload_text_quote request with the category id, text and user id in their slots
        // of buildRequestParams. The other fields stay empty, and the reply is not read.
        app.timon.utils.ApiClient.request("https://quotes-api.example/api.php",
                new app.timon.utils.ActivityHelper(org.robolectric.RuntimeEnvironment.getApplication()).buildRequestParams(
                        "upload_text_quote", 0, "", "", "", category, "", text, "", "", "", "", "", "", "", user, "", null));
    }

    @Test
    public void searchFindsQuotesAndSearchesAgainOnChange() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchQuotes.class);
        intent.putExtra("search", "okan");
        intent.putExtra("pos", 0);
        SearchQuotes search = start(SearchQuotes.class, intent);
        waitFor(() -> search.endReached);
        // The query is lower case while the quote found starts with a capital.
        assertEquals(1, search.quotes.size());
        assertEquals("Okan adam ýalňyşmaz.", search.quotes.get(0).getQuote());

        String user = signIn();
        for (int i = 0; i < 8; i++) upload(user, "1", "Gyrmyzy gül " + i);
        upload(user, "1", "Gyrmyzy nar");
        upload(user, "1", "Gyrmyzy nar agajy");
        // Each new query is shorter than the one before it, and still pages to its end. The last
        // one's first row and footer are as many rows as the list before it had at its end.
        String[] queries = {"gyrmyzy", "gyrmyzy gül", "gyrmyzy nar", "nar agajy"};
        // Expected counts: the 8 "gül" uploads plus the 2 "nar" ones make 10 for "gyrmyzy".
        // "gyrmyzy nar" matches both "nar" quotes, and "nar agajy" matches only the last.
        int[] found = {10, 8, 2, 1};
        for (int i = 0; i < queries.length; i++) {
            search.searchListener.onQueryTextChange(queries[i]);
            scrollUntil(search.textList, () -> search.endReached);
            assertEquals(found[i], search.quotes.size());
            // Waits for the adapter to show exactly the collected quotes before the next query
            // replaces them.
            waitFor(() -> search.textAdapter.getItemCount() == search.quotes.size());
        }
        // Typing on before the first query's reply came: only the last query's quotes show.
        search.searchListener.onQueryTextChange("gyr");
        search.searchListener.onQueryTextChange("gyrmyzy nar");
        scrollUntil(search.textList, () -> search.endReached);
        // Only the later query's two quotes remain, with none of the "gyr" results mixed in.
        assertEquals(2, search.quotes.size());

        search.searchListener.onQueryTextChange("nothing-like-this");
        // A query with no match must end paging and show the empty layout with the no-quotes
        // message.
        waitFor(() -> search.endReached && search.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.err_no_quotes_found), text(search, R.id.tv_empty));
    }

    @Test
    public void bannerShowsItsQuotes() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BannerActivity.class);
        intent.putExtra("id", "1").putExtra("name", "Günüň jümleleri").putExtra("desc", "Saýlanan");
        BannerActivity banner = start(BannerActivity.class, intent);
        assertEquals("Saýlanan", text(banner, R.id.tv_banner_desc));
        RecyclerView list = banner.findViewById(R.id.rv_quotes);
        waitFor(() -> list.getChildCount() > 0);
        // Clicking row 1 sends the whole banner list plus pos 1; in that list the quote at index 1
        // has id "3".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = nextStarted(banner);
        ArrayList<Quote> quotes = (ArrayList<Quote>) details.getSerializableExtra("arr");
        assertEquals("3", quotes.get(1).getId());
        assertEquals(1, details.getIntExtra("pos", -1));
    }

    @Test
    public void adSlotsFollowEveryIntervalButNotTheLastQuote() {
        // With interval 1, an ad slot is expected after each quote except the last.
        AppConfig.adsEnabled = true;
        AppConfig.adInterval = 1;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QuotesByCategory.class);
        intent.putExtra("cid", "1").putExtra("cname", "Durmuş").putExtra("pos", 1);
        QuotesByCategory category = start(QuotesByCategory.class, intent);
        waitFor(() -> category.noMoreQuotes);
        // loadedQuotes holds only the quotes, while quotes holds both the quotes and the null ad
        // slots.
        assertSlots(category.quotes, category.loadedQuotes.size(), 1);
        AppConfig.adInterval = 2;

        Intent searchIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchQuotes.class);
        // An empty search with pos 1, whose imageList is scrolled here, now with a slot after
        // every second quote.
        searchIntent.putExtra("search", "").putExtra("pos", 1);
        SearchQuotes search = start(SearchQuotes.class, searchIntent);
        scrollUntil(search.imageList, () -> search.endReached);
        assertSlots(search.quotes, search.allQuotes.size(), 2);
    }

    /** Scrolls to the end of the list until the condition holds, as a reader paging through it. */
    private static void scrollUntil(RecyclerView list, java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Skipped while no adapter is set; otherwise the list jumps to its current last item
            // before the condition is read.
            if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return condition.getAsBoolean();
        });
    }

    private static void assertSlots(ArrayList<Quote> rows, int quoteCount, int interval) {
        // More than two quotes means at least one slot is checked, for interval 1 or 2.
        assertTrue(quoteCount > 2);
        // n quotes with a slot after every interval quotes, but none after the last, give (n - 1)
        // / interval slots. For example, 7 quotes at interval 2 give 3 slots in 10 rows.
        assertEquals((quoteCount - 1) / interval, rows.size() - quoteCount);
        for (int i = 0; i < rows.size(); i++) {
            // Rows repeat in blocks of interval quotes followed by one slot, so slots sit where i
            // % (interval + 1) == interval. For interval 2 those are rows 2, 5 and 8.
            if (i % (interval + 1) == interval) assertNull(rows.get(i));
            else assertTrue(rows.get(i) != null);
        }
    }
}
