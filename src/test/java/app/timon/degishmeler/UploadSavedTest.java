/*
 * Robolectric tests that drive the app's screens end to end against the quotes server at
 * serverUrl. A guest pressing upload is first sent to login, and after signIn the same screen
 * uploads a text quote and then an image quote. A downloaded image quote is then expected to show
 * up in the profile's saved grid, where it can be opened and deleted. A cropped image is set as
 * the home wallpaper through WallpaperShadow, whose static field home carries the recorded bitmap
 * back to the test. The page helper picks a fragment out of the upload ViewPager.
 */
package app.timon.degishmeler;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.diary.model.Quote;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadSavedTest extends AppTest {
    /**
     * Moves the upload pager to index and returns that page's fragment. Index 1 is taken to be the
     * image page and every other index the text page.
     */
    private static Fragment page(UploadQuotes upload, int index) {
        ViewPager pager = upload.findViewById(R.id.viewpager_uploads);
        pager.setCurrentItem(index);
        // The pager creates its fragments lazily, so the wait needs at least index + 1 fragments.
        // For index 1 that means two, before the search below runs.
        waitFor(() -> upload.getSupportFragmentManager().getFragments().size() > index);
        for (Fragment f : upload.getSupportFragmentManager().getFragments()) {
            // For index 1 this returns the first ImageUploadFragment. For any other index it
            // returns the first fragment that is not one, so index 0 yields the text page.
            if ((index == 1) == (f instanceof app.diary.screens.ImageUploadFragment)) return f;
        }
        // Reached only when no attached fragment fits the requested kind.
        throw new AssertionError("no page " + index);
    }

    @Test
    public void uploadsTextAndImageQuotesForTheUser() throws Exception {
        UploadQuotes guest = start(UploadQuotes.class);
        // Nobody is signed in yet, so the upload button must only start the login screen.
        page(guest, 0).getView().findViewById(R.id.button_upload).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        // The returned value is the user id later sent as user_id when listing that user's quotes.
        String user = signIn();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.png");
        // Three arbitrary bytes are enough. The server keeps an uploaded file's bytes as they
        // arrive, and the test checks only the returned URL, not the picture.
        java.nio.file.Files.write(image.toPath(), new byte[]{7, 7, 7});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadQuotes.class).putExtra("image", image.getPath());
        UploadQuotes upload = start(UploadQuotes.class, intent);
        Fragment text = page(upload, 0);
        Spinner categories = text.getView().findViewById(R.id.spinner_upload_category);
        // The categories arrive asynchronously, and selecting position 2 requires all three
        // entries to be loaded first.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        categories.setSelection(2);
        ((EditText) text.getView().findViewById(R.id.et_upload_quote)).setText("Täze jümle");
        text.getView().findViewById(R.id.button_upload).performClick();
        // This is the success message the server returns for both upload actions.
        waitFor(() -> "Jümle ýüklendi".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<Quote> texts = quotes("get_user_text_quotes", "", user);
        // The first of the user's text quotes must carry the text typed above.
        assertEquals("Täze jümle", texts.get(0).getQuote());

        Fragment imagePage = page(upload, 1);
        Spinner imageCategories = imagePage.getView().findViewById(R.id.spinner_upload_category);
        waitFor(() -> imageCategories.getAdapter() != null);
        // The text upload already left the same success toast. Without clearing it, the next wait
        // would pass before the image upload finishes.
        ShadowToast.reset();
        imagePage.getView().findViewById(R.id.button_upload).performClick();
        waitFor(() -> "Jümle ýüklendi".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<Quote> images = quotes("get_user_image_quotes", "", user);
        assertEquals(1, images.size());
        // The server builds image URLs from the request's Host header plus /images/, so an
        // uploaded image points back at serverUrl.
        assertTrue(images.get(0).getImage().startsWith(serverUrl));
    }

    @Test
    public void savedImagesAreListedOpenedAndDeleted() {
        // Saving to storage needs this permission, so it is granted before the download button is
        // pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Quote> quotes = quotes("get_latest_image_quotes", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteDetailsImage.class)
                .putExtra("pos", 0).putExtra("arr", quotes);
        QuoteDetailsImage details = start(QuoteDetailsImage.class, intent);
        click(details, R.id.download);
        waitFor(() -> details.getString(R.string.image_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file name is built from the id of quote 0, the position passed in pos.
        File saved = new File(ActivityHelper.getSavedDir(details), "quote_" + quotes.get(0).getId() + ".jpg");
        assertTrue(saved.length() > 0);

        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.profile);
        // The profile grid appears only after the tab switch. Exactly one child means the
        // downloaded file is the only saved image listed.
        waitFor(() -> main.findViewById(R.id.rv_quotes) != null
                && ((RecyclerView) main.findViewById(R.id.rv_quotes)).getChildCount() == 1);
        RecyclerView grid = main.findViewById(R.id.rv_quotes);
        grid.getChildAt(0).performClick();
        Intent open = nextStarted(main);
        // Opening a saved image passes the list of file paths, and entry 0 must be the file saved
        // above.
        assertEquals(saved.getPath(), open.getStringArrayListExtra("array").get(0));

        MyCollectionDetail collection = start(MyCollectionDetail.class, open);
        click(collection, R.id.button_mycoll_delete);
        // The delete is applied only after the confirmation dialog is accepted. The toast, the
        // missing file and the finishing activity then all follow from it.
        confirm();
        assertEquals(collection.getString(R.string.image_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        assertTrue(collection.isFinishing());

        // Swiping to the end leaves only the last two pages in the pager.
        ArrayList<String> paths = new ArrayList<>(java.util.Arrays.asList("a.jpg", "b.jpg", "c.jpg", "d.jpg"));
        MyCollectionDetail swiped = start(MyCollectionDetail.class, new Intent(main, MyCollectionDetail.class)
                .putExtra("pos", 0).putStringArrayListExtra("array", paths));
        for (int i = 1; i < paths.size(); i++) swiped.viewPager.setCurrentItem(i, false);
        // Running the queued main-looper work lets the pager lay out its pages before they are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, swiped.viewPager.getChildCount());
    }

    /** Robolectric 4.18.1's own WallpaperManager shadow needs an SDK 36 class; this one records the home wallpaper. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * This field is static so the test can read it after the activity has set the wallpaper.
         * It is not reset between tests.
         */
        static android.graphics.Bitmap home;

        @Implementation
        protected int setBitmap(android.graphics.Bitmap bitmap, android.graphics.Rect hint, boolean backup, int which) {
            // Only calls whose which flags include FLAG_SYSTEM record the bitmap. A call with
            // FLAG_LOCK alone leaves home unchanged.
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) home = bitmap;
            return 1;
        }

        /**
         * This is a no-op, so the app's call has no effect here.
         */
        @Implementation
        protected void setWallpaperOffsetSteps(float x, float y) {
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setsTheCroppedImageAsWallpaper() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        // A 20 by 30 bitmap makes the width check at the end specific to this image.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image Uri is placed in AppConfig before the activity starts.
        AppConfig.wallpaperUri = Uri.fromFile(file);
        SetWallpaperActivity activity = start(SetWallpaperActivity.class);
        // The crop view decodes the image asynchronously, so the button is pressed only once a
        // cropped bitmap exists.
        waitFor(() -> activity.cropView.getCroppedImage() != null);
        click(activity, R.id.button_setwallpaper);
        activity.optionsSheet.findViewById(R.id.tv_set_home).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        // A width of 20 shows that the full-width image reached setBitmap with the home flag set.
        assertEquals(20, WallpaperShadow.home.getWidth());
    }
}
