/*
 * Covers SettingActivity: the cache size label and clearing it, the notification switch kept
 * across new instances, the about, contact, rate and privacy entries, and the formatFileSize and
 * computeDirectorySize helpers. Stored state is checked by starting a fresh SettingActivity, which
 * reads it again.
 */
package app.timon.degishmeler;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.timon.utils.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        SettingActivity warmUp = start(SettingActivity.class);
        File dir = new File(warmUp.getCacheDir(), "images");
        dir.mkdirs();
        // Sizes the file so that internal plus external cache total 1536 bytes, whatever the first
        // start left behind. For example, 200 bytes already cached gives a 1336-byte file.
        Files.write(new File(dir, "a.jpg").toPath(), new byte[1536 - (int) warmUp.computeDirectorySize(warmUp.getCacheDir())
                - (int) warmUp.computeDirectorySize(warmUp.getExternalCacheDir())]);
        // A second instance reads the size only after the file has been written.
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("1.5 kB", text(settings, R.id.tv_cachesize));

        click(settings, R.id.ll_cache);
        // Waits for the cleared toast; after it the label resets and the images folder is gone.
        waitFor(() -> settings.getString(R.string.cache_cleared).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0 MB", text(settings, R.id.tv_cachesize));
        assertFalse(dir.exists());
    }

    @Test
    public void notificationChoiceIsKeptBothWays() {
        SettingActivity settings = start(SettingActivity.class);
        SwitchCompat notifications = settings.findViewById(R.id.switch_noti);
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);
        // Each toggle is read back from a new instance, so the choice must be stored both when
        // turned off and when turned on again.
        assertFalse(((SwitchCompat) start(SettingActivity.class).findViewById(R.id.switch_noti)).isChecked());
        SwitchCompat again = start(SettingActivity.class).findViewById(R.id.switch_noti);
        again.setChecked(true);
        assertTrue(((SwitchCompat) start(SettingActivity.class).findViewById(R.id.switch_noti)).isChecked());
    }

    @Test
    public void dialogsReviewAndPrivacyPage() {
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog's close button dismisses it.
        about.findViewById(R.id.btn_close).performClick();
        assertFalse(about.isShowing());
        click(settings, R.id.contact);
        assertEquals(settings.getString(R.string.contact_email), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.email_adress));

        click(settings, R.id.rateApp);
        assertEquals("T\u00e4zeden barla\u0148", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.privacy);
        Intent privacy = nextStarted(settings);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // The policy is set before the page starts, and the page loads it wrapped in a body
        // element.
        AppConfig.appDetails = new AppConfig.AppDetails("<p>Syýasat</p>");
        PrivacyActivity page = start(PrivacyActivity.class, privacy);
        String html = shadowOf((WebView) page.findViewById(R.id.webviewPrivacy)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<body><p>Syýasat</p></body>"));
    }

    @Test
    public void fileSizesAndDirectorySizes() throws Exception {
        assertEquals("0 Bytes", SettingActivity.formatFileSize(0));
        assertEquals("0 Bytes", SettingActivity.formatFileSize(-5));
        // Below 1024 the value stays in bytes with a grouping comma. 1536 / 1024 = 1.5 gives kB,
        // and 2 * 1024 * 1024 gives 2 MB, so units step by 1024. Zero and negative sizes both read
        // 0 Bytes.
        assertEquals("1,000 Bytes", SettingActivity.formatFileSize(1000));
        assertEquals("1.5 kB", SettingActivity.formatFileSize(1536));
        assertEquals("2 MB", SettingActivity.formatFileSize(2 * 1024 * 1024));

        SettingActivity settings = start(SettingActivity.class);
        File root = new File(settings.getFilesDir(), "sizes");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "top.bin").toPath(), new byte[10]);
        Files.write(new File(root, "a/b/deep.bin").toPath(), new byte[32]);
        // Sizes add up through subfolders: 10 + 32 = 42. A null or missing folder counts as 0.
        assertEquals(42, settings.computeDirectorySize(root));
        assertEquals(0, settings.computeDirectorySize(null));
        assertEquals(0, settings.computeDirectorySize(new File(root, "missing")));
    }
}
