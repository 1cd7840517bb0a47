/*
 * Runs the quote details screens and the main screen's text list against the stub server. Each
 * action is checked on the screen's own quote list and, where the server is queried again, in what
 * the server now returns. Likes are tried first as a guest, counted under the device id, then as a
 * signed-in user. Favourite and report are checked to need a login, and delete to need ownership.
 * Lists come from AppTest.quotes, and openDetails opens the image screen as a list screen would.
 */
package app.timon.degishmeler;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.diary.model.Quote;
import app.timon.utils.ActivityHelper;
import app.timon.utils.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {
    @Test
    public void viewIsCountedAndLikesToggleForGuestAndUser() throws Exception {
        ArrayList<Quote> quotes = quotes("get_latest_image_quotes", "", "");
        // The view count before the screen opens. Opening the screen must raise it by exactly one,
        // both on screen and on the server.
        int views = Integer.parseInt(quotes.get(0).getTotalViews());
        QuoteDetailsImage details = openDetails(quotes, 0, false);
        waitFor(() -> Integer.parseInt(details.quotes.get(0).getTotalViews()) == views + 1);
        // The fresh list is matched by id, not by position.
        for (Quote q : quotes("get_latest_image_quotes", "", "")) {
            if (q.getId().equals(quotes.get(0).getId())) assertEquals(String.valueOf(views + 1), q.getTotalViews());
        }

        int likes = Integer.parseInt(details.quotes.get(0).getTotalLikes());
        click(details, R.id.likedislike);
        waitFor(() -> details.quotes.get(0).isLiked());
        assertEquals(String.valueOf(likes + 1), details.quotes.get(0).getTotalLikes());
        // The guest like is stored under the device id set in AppTest, so the list asked for with
        // "device-1" shows it as liked.
        assertEquals("true", String.valueOf(quotes("get_latest_image_quotes", "", "device-1").get(0).isLiked()));

        // After signing in, the quote still shows as liked, so the first click unlikes it and the
        // count drops back to its starting value.
        String user = signIn();
        click(details, R.id.likedislike);
        waitFor(() -> !details.quotes.get(0).isLiked());
        assertEquals(String.valueOf(likes), details.quotes.get(0).getTotalLikes());
        click(details, R.id.likedislike);
        waitFor(() -> details.quotes.get(0).isLiked());
        assertTrue(quotes("get_latest_image_quotes", "", user).get(0).isLiked());

        // Swiping to the end leaves only the last two pages in the pager.
        for (int i = 1; i < quotes.size(); i++) details.viewPager.setCurrentItem(i, false);
        // The jumps skip smooth scrolling, so a single idle settles the pager before its children
        // are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, details.viewPager.getChildCount());
    }

    @Test
    public void favouriteNeedsLoginThenToggles() throws Exception {
        QuoteDetailsImage details = openDetails(quotes("get_latest_image_quotes", "", ""), 1, false);
        click(details, R.id.favorite);
        // As a guest, the favourite button opens login with "from" set to "app" and changes
        // nothing.
        Intent login = nextStarted(details);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));

        signIn();
        click(details, R.id.favorite);
        // Index 1 is used because the screen was opened at position 1.
        waitFor(() -> details.quotes.get(1).isFavourite());
        click(details, R.id.favorite);
        waitFor(() -> !details.quotes.get(1).isFavourite());
    }

    @Test
    public void reportIsSentOnlyWithTextAndLogin() throws Exception {
        QuoteDetailsImage details = openDetails(quotes("get_latest_image_quotes", "", ""), 0, false);
        click(details, R.id.report);
        EditText text = details.reportSheet.findViewById(R.id.et_report);
        Button submit = details.reportSheet.findViewById(R.id.button_report_submit);
        // Text of spaces only is refused with a toast.
        text.setText("   ");
        submit.performClick();
        assertEquals(details.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());

        text.setText("Nädogry surat");
        submit.performClick();
        // With text but no user, submit opens login. After signIn the same sheet sends the report
        // and closes.
        assertEquals(LoginActivity.class.getName(), nextStarted(details).getComponent().getClassName());

        signIn();
        submit.performClick();
        waitFor(() -> "Şikaýat iberildi".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.reportSheet.isShowing());
    }

    @Test
    public void ownerDeletesOwnQuoteOnly() throws Exception {
        String user = signIn();
        java.io.File image = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
        // Three bytes are enough to upload, and two uploads give the new user exactly two image
        // quotes.
        java.nio.file.Files.write(image.toPath(), new byte[]{1, 2, 3});
        for (int i = 0; i < 2; i++) ApiClient.request("https://quotes-api.example/api.php", new ActivityHelper(RuntimeEnvironment.getApplication())
                .buildRequestParams("upload_image_quote", 0, "", "", "", "1", "", "", "", "", "", "", "", "", "", user, "", image));
        ArrayList<Quote> mine = quotes("get_user_image_quotes", "", user);
        assertEquals(2, mine.size());

        // Opened with user true, the owner sees delete and not report.
        QuoteDetailsImage own = openDetails(mine, 1, true);
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.report).getVisibility());
        click(own, R.id.delete);
        confirm();
        waitFor(() -> "Jümle pozuldy".equals(ShadowToast.getTextOfLatestToast()));
        // The quote left is the current one, and deleting it too closes the screen.
        click(own, R.id.likedislike);
        waitFor(() -> own.quotes.get(0).isLiked());
        click(own, R.id.delete);
        confirm();
        waitFor(own::isFinishing);
        // After the second delete, the screen's list and the server's list are both empty.
        assertTrue(own.quotes.isEmpty());
        assertTrue(quotes("get_user_image_quotes", "", user).isEmpty());

        ArrayList<Quote> others = quotes("get_latest_image_quotes", "", user);
        // The latest list holds other users' quotes, so the server refuses the delete and the
        // screen keeps every quote.
        QuoteDetailsImage details = openDetails(others, 0, true);
        click(details, R.id.delete);
        confirm();
        waitFor(() -> "Bu jümläni diňe onuň eýesi pozup biler".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(others.size(), details.quotes.size());
    }

    @Test
    public void textQuotesLikeShareAndOpenDetails() {
        MainActivity main = start(MainActivity.class);
        RecyclerView texts = main.findViewById(R.id.rv_home_text);
        // More than one row must be shown so position 1 exists. Its like must raise the shown
        // count by one.
        waitFor(() -> texts.getChildCount() > 1);
        View row = texts.findViewHolderForAdapterPosition(1).itemView;
        String likes = text(row, R.id.tv_like_text);
        row.findViewById(R.id.ll_text_like).performClick();
        // The holder is looked up again at each check, because rebinding after the like can put a
        // different view at position 1.
        waitFor(() -> !text(texts.findViewHolderForAdapterPosition(1).itemView, R.id.tv_like_text).equals(likes));
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(texts.findViewHolderForAdapterPosition(1).itemView, R.id.tv_like_text));

        row = texts.findViewHolderForAdapterPosition(1).itemView;
        String quote = text(row, R.id.tv_quote);
        row.findViewById(R.id.ll_text_share).performClick();
        Intent chooser = nextStarted(main);
        // Sharing goes through a chooser. The real share intent sits in its EXTRA_INTENT, and its
        // text starts with the quote and a blank line.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote + "\n\n"));

        texts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_text).performClick();
        Intent open = nextStarted(main);
        assertEquals(QuoteDetailsText.class.getName(), open.getComponent().getClassName());
        // The recorded intent is started by hand to open the text details screen, whose first page
        // must show the same quote.
        QuoteDetailsText details = start(QuoteDetailsText.class, open);
        RecyclerView pager = details.findViewById(R.id.rv_text_details);
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals(quote, text(pager.getChildAt(0), R.id.tv_quote));
    }
}
