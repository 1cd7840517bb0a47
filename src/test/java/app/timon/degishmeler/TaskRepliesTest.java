/*
 * Runs the task classes against a local HttpServer whose every answer is the text in reply, so
 * each case sets reply, executes a task and waits for its callback. Setup starts the server on a
 * free port and sets the property named by ApiClient.SERVER_PROPERTY to its base URL; teardown
 * stops it. Callbacks append one string per result, built from the parsed status, message, ids and
 * URLs, and the assertions compare those strings.
 */
package app.timon.degishmeler;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.diary.listener.CategoriesListener;
import app.diary.listener.HomeCallback;
import app.diary.listener.LoginCallback;
import app.diary.listener.ProfileCallback;
import app.diary.model.BannerItem;
import app.diary.model.Category;
import app.diary.model.Quote;
import app.diary.task.CategoriesTask;
import app.diary.task.HomeQuotesTask;
import app.diary.task.LoginTask;
import app.diary.task.ProfileImageTask;
import app.timon.utils.ActivityHelper;
import app.timon.utils.ApiClient;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How the tasks read status entries, error arrays and broken replies, from a server that answers what each case sets. */
public class TaskRepliesTest extends AppTest {
    private HttpServer server;
    /**
     * Read on every request, so a new value takes effect for the next task. It must be set before
     * any task runs, or getBytes is called on null.
     */
    private String reply;

    @Before
    public void cannedServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue at the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact byte length, for every path under the root.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL is built from the port actually bound.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The server ignores the request, so none of these fields affect the reply.
     */
    private static RequestBody body() {
        return new ActivityHelper(RuntimeEnvironment.getApplication()).buildRequestParams("any", 0, "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", null);
    }

    @Test
    public void homeReadsTheErrorArrayAndFailsOnBrokenReplies() {
        List<String> seen = new ArrayList<>();
        HomeCallback callback = new HomeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String message, ArrayList<Quote> featured, ArrayList<Quote> latest,
                                 ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> today,
                                 ArrayList<Quote> textQuotes, ArrayList<BannerItem> banners) {
                seen.add(status + "|" + message + "|" + latest.size());
            }
        };
        // A lone status entry: its success and msg become the status and message, and latest stays
        // empty.
        reply = "{\"QUOTES_DIARY\":[{\"success\":\"-2\",\"msg\":\"Blocked\"}]}";
        new HomeQuotesTask(callback, body()).execute();
        waitFor(() -> seen.size() == 1);
        // An empty array and text that is not JSON both end as status "0", an empty message and no
        // quotes, so a broken reply still reaches onResult.
        reply = "{\"QUOTES_DIARY\":[]}";
        new HomeQuotesTask(callback, body()).execute();
        waitFor(() -> seen.size() == 2);
        reply = "not json";
        new HomeQuotesTask(callback, body()).execute();
        waitFor(() -> seen.size() == 3);
        assertEquals("-2|Blocked|0", seen.get(0));
        assertEquals("0||0", seen.get(1));
        assertEquals("0||0", seen.get(2));
    }

    @Test
    public void listsKeepStatusEntriesApartFromQuotes() {
        // One quote entry followed by a status entry; only the quote is listed.
        reply = "{\"QUOTES_DIARY\":[{\"id\":\"4\",\"cat_id\":\"1\",\"quote_image_b\":\"http://h/a b.png\",\"already_like\":\"TRUE\","
                + "\"already_favourite\":\"1\",\"total_views\":\"3\",\"quotes_likes\":\"2\",\"total_download\":\"0\",\"num\":9},"
                + "{\"success\":\"-1\",\"msg\":\"Unauthorised\"}]}";
        ArrayList<Quote> quotes = quotes("any", "", "");
        assertEquals(1, quotes.size());
        // The space in the image URL comes out as %20. already_like "TRUE" reads as liked, while
        // already_favourite "1" does not read as favourite.
        assertEquals("http://h/a%20b.png", quotes.get(0).getImage());
        assertTrue(quotes.get(0).isLiked());
        assertTrue(!quotes.get(0).isFavourite());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", "1").putExtra("pos", 1);
        QuotesByCategory category = start(QuotesByCategory.class, intent);
        // QuotesByCategory gets the same reply, shows the status message in a dialog and lists
        // nothing.
        waitFor(() -> "Unauthorised".equals(dialogText()));
        assertTrue(category.quotes.isEmpty());
    }

    @Test
    public void loginCategoriesAndProfileImageReplies() {
        List<String> seen = new ArrayList<>();
        reply = "{\"QUOTES_DIARY\":[{\"success\":\"0\",\"msg\":\"Wrong\",\"user_id\":\"u9\"}]}";
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message, String userId, String name) {
                // Joined without separators: result, status, message, then the user id in
                // brackets.
                seen.add(result + status + message + "[" + userId + "]");
            }
        }, body()).execute();
        waitFor(() -> seen.size() == 1);
        // Result "1" and status "0"; user_id is in the reply yet comes out empty.
        assertEquals("10Wrong[]", seen.get(0));

        reply = "{\"QUOTES_DIARY\":[{\"cid\":\"5\",\"category_name\":\"Gül\",\"category_image\":\"x y.png\",\"category_image_thumb\":\"t y.png\"},"
                + "{\"success\":\"-2\",\"msg\":\"Later\"}]}";
        new CategoriesTask(new CategoriesListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String status, String message, ArrayList<Category> categories) {
                seen.add(result + status + message + categories.get(0).getThumb());
            }
        }, body()).execute();
        waitFor(() -> seen.size() == 2);
        // Result "1", status "-2", message "Later", then the first category's thumb with its space
        // encoded.
        assertEquals("1-2Latert%20y.png", seen.get(1));

        reply = "{\"QUOTES_DIARY\":[{\"success\":\"1\",\"msg\":\"Saved\",\"user_profile\":\"http://h/p.png\"}]}";
        new ProfileImageTask(new ProfileCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String image, String result, String status, String message) {
                seen.add(image + result + status + message);
            }
        }, body()).execute();
        waitFor(() -> seen.size() == 3);
        // The profile image URL, then result "1", status "1" and the message.
        assertEquals("http://h/p.png11Saved", seen.get(2));
    }

    @Test
    public void listsOfflineOfferRetry() {
        setOnline(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", "1").putExtra("pos", 0);
        QuotesByCategory category = start(QuotesByCategory.class, intent);
        // Offline, both lists show the not-connected message in their empty view.
        assertEquals(category.getString(R.string.err_internet_not_conn), text(category, R.id.tv_empty));
        Intent searchIntent = new Intent(RuntimeEnvironment.getApplication(), SearchQuotes.class).putExtra("search", "a");
        SearchQuotes search = start(SearchQuotes.class, searchIntent);
        assertEquals(search.getString(R.string.err_internet_not_conn), text(search, R.id.tv_empty));
    }
}
