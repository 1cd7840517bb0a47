/*
 * Builds the settings screen, where each row is tied to an action: the about and contact dialogs,
 * an in-app review, the privacy screen, and opening other packages or their store pages. The
 * screen shows the size of the app's cache and can clear it. It also keeps two switches in step
 * with stored state. The notification preference is read from ProgressHelper into its switch, and
 * each toggle is written back to both OneSignal and ProgressHelper. The consent switch mirrors
 * ConsentInformation's status and writes it back on toggle, while AdManager decides whether the
 * consent row is shown and is given syncConsentSwitch as a callback to refresh it.
 */
package app.timon.degishmeler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.timon.utils.ActivityHelper;
import app.timon.utils.AdManager;
import app.timon.utils.ProgressHelper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends AppCompatActivity {

    ActivityHelper windowStyler;
    Toolbar toolbar;
    LinearLayout cacheLayout, owrenmeliLayout, shareLayout, alemsesiLayout, aboutLayout, contactLayout, privacyLayout,
            consentLayout, rateAppLayout, adViewLayout;
    SwitchCompat consentSwitch, notificationSwitch;
    AppCompatImageView notificationIcon, developerIcon, backButton;
    /**
     * Holds the stored notification preference; onCreate overwrites the initial true before
     * anything reads it.
     */
    Boolean notificationsEnabled = true;
    ProgressHelper prefs;
    TextView moreAppText, cacheSizeText;
    /**
     * Created once in onCreate and shown and dismissed by each cache-clearing task, so every clear
     * reuses the same dialog.
     */
    ProgressDialog progressDialog;
    private ReviewManager reviewManager;
    AdManager adManager;

    /**
     * Formats a file size in bytes into a human-readable string using the appropriate units (Bytes, kB, MB, etc.).
     *
     * @param size The file size in bytes.
     * @return A formatted string representing the file size.
     */
    public static String formatFileSize(long size) {
        // A size of zero or less returns here, which also keeps Math.log10 from seeing zero or a
        // negative number below.
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        // The integer part of log base 1024 picks the unit index: 500 gives 0.896, so index 0
        // ("Bytes"); 1536 gives about 1.06, so index 1 ("kB").
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern groups thousands and keeps at most one decimal: 1536 becomes 1.5 kB, and
        // 1234567 divided by 1024 squared becomes 1.2 MB.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Displays an "About" dialog with app information.
     *
     * @param context The context where the dialog will be displayed.
     */
    public static void showAboutDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);
        // A transparent window background lets the layout's own background shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Displays a "Contact" dialog with developer contact information.
     *
     * @param context The context where the dialog will be displayed.
     */
    public static void showContactDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView emailLabel = dialog.findViewById(R.id.email_adress);
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Applies color tints to switches (SwitchCompat) based on their checked state.
     */
    private void applySwitchTints() {
        // ColorStateList uses the first state set that matches, so index 0 (not checked) and index
        // 1 (checked) line up with the colours at the same index below.
        int[][] switchStates = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.switch_thumb_disable),
                ContextCompat.getColor(this, R.color.colorPrimary),
        };

        int[] trackColors = new int[]{
                ContextCompat.getColor(this, R.color.switch_track_disable),
                ContextCompat.getColor(this, R.color.switch_blue),
        };

        // Wrapping the drawable lets DrawableCompat apply a tint list to it; thumb and track of
        // both switches get the same pair of states.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getThumbDrawable()),
                new ColorStateList(switchStates, colors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getTrackDrawable()),
                new ColorStateList(switchStates, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(notificationSwitch.getThumbDrawable()),
                new ColorStateList(switchStates, colors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(notificationSwitch.getTrackDrawable()),
                new ColorStateList(switchStates, trackColors));
    }

    /**
     * Calculates and updates the displayed cache size in the app.
     */
    private void updateCacheSize() {
        long cacheSize = 0;
        // Internal and external cache are summed. getExternalCacheDir can return null, and
        // computeDirectorySize treats null as zero bytes.
        cacheSize += computeDirectorySize(getCacheDir());
        cacheSize += computeDirectorySize(getExternalCacheDir());
        cacheSizeText.setText(formatFileSize(cacheSize));
    }

    /**
     * Synchronizes the state of the consent switch with the app's consent status.
     */
    private void syncConsentSwitch() {
        // Only PERSONALIZED checks the switch; every other status, including an unknown one,
        // leaves it unchecked.
        consentSwitch.setChecked(ConsentInformation.getInstance(this)
                .getConsentStatus() == ConsentStatus.PERSONALIZED);
    }

    /**
     * Recursively calculates the total size of files within a directory.
     *
     * @param dir The directory to compute the size of.
     * @return The total size in bytes.
     */
    public long computeDirectorySize(File dir) {
        long size = 0;
        // a missing or unreadable directory has no listing
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return size;
        // Null entries, and entries that are neither a directory nor a regular file, add nothing.
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                // Recursion descends into each subdirectory, so nested files count toward the
                // total.
                size += computeDirectorySize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Handles the "About" button click, showing the about dialog.
     *
     * @param view The view that was clicked.
     */
    public void onAbout(View view) {
        // Shows the same dialog that the about row's click listener shows.
        showAboutDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Preferences must exist before notificationsEnabled is read from them a few lines below.
        prefs = new ProgressHelper(this);
        windowStyler = new ActivityHelper(this);
        windowStyler.setStatusColor(getWindow());
        windowStyler.setupWindow(getWindow());

        notificationsEnabled = prefs.isNotificationOn();

        toolbar = findViewById(R.id.toolbar_setting);
        setSupportActionBar(this.toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.clearing_cache));
        reviewManager = ReviewManagerFactory.create(this);
        // AdManager gets syncConsentSwitch as a callback so it can refresh the consent switch when
        // it is done.
        adManager = new AdManager(this, this::syncConsentSwitch);

        privacyLayout = findViewById(R.id.privacy);
        privacyLayout.setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
            startActivity(intent);
        });
        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(view -> onBackPressed());
        developerIcon = findViewById(R.id.tsoltanov);
        // Opens a fixed web address with ACTION_VIEW, so whatever app handles the link takes over.
        developerIcon.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example"))));
        owrenmeliLayout = findViewById(R.id.owrenmeli);
        alemsesiLayout = findViewById(R.id.alemsesi);
        shareLayout = findViewById(R.id.paylas);
        consentLayout = findViewById(R.id.ll_consent);
        notificationSwitch = findViewById(R.id.switch_noti);
        consentSwitch = findViewById(R.id.switch_consent);
        moreAppText = findViewById(R.id.tv_moreapp);
        cacheSizeText = findViewById(R.id.tv_cachesize);
        adViewLayout = findViewById(R.id.ll_adView);
        cacheLayout = findViewById(R.id.ll_cache);
        rateAppLayout = findViewById(R.id.rateApp);
        rateAppLayout.setOnClickListener(v -> requestReview());
        aboutLayout = findViewById(R.id.about);
        aboutLayout.setOnClickListener(v -> showAboutDialog(this));
        contactLayout = findViewById(R.id.contact);
        contactLayout.setOnClickListener(v -> showContactDialog(this));
        notificationIcon = findViewById(R.id.noti_ic);
        windowStyler.showBannerAd(adViewLayout);

        owrenmeliLayout.setOnClickListener(v -> {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ts.owrenmeli");
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setData(Uri.parse("market://details?id=com.ts.owrenmeli"));
            }
            startActivity(launchIntent);
        });
        alemsesiLayout.setOnClickListener(v -> {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ts.alemsesi");
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setData(Uri.parse("market://details?id=com.ts.alemsesi"));
            }
            startActivity(launchIntent);
        });


        shareLayout.setOnClickListener(v -> {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ts.paylas");
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setData(Uri.parse("market://details?id=com.ts.paylas"));
            }
            startActivity(launchIntent);
        });


        // Computed once when the screen is created; after a clear, the label is set directly
        // instead.
        updateCacheSize();
        // When AdManager says no consent is required, the whole consent row is hidden and the
        // switch is never synced.
        if (adManager.isConsentRequired()) syncConsentSwitch();
        else consentLayout.setVisibility(View.GONE);
        // The switch and icon are set before the change listener is attached, so this initial
        // setChecked does not call OneSignal or rewrite the preference.
        if (notificationsEnabled) {
            notificationSwitch.setChecked(true);
            notificationIcon.setImageResource(R.drawable.ic_noti);
        } else {
            notificationSwitch.setChecked(false);
            notificationIcon.setImageResource(R.drawable.ic_noti_disable);
        }
        // Each toggle updates the OneSignal subscription, persists the choice through
        // ProgressHelper and swaps the icon to match.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            OneSignal.setSubscription(isChecked);
            prefs.setNotification(isChecked);
            if (isChecked) {
                notificationIcon.setImageResource(R.drawable.ic_noti);
            } else {
                notificationIcon.setImageResource(R.drawable.ic_noti_disable);
            }

        });
        // Toggling writes PERSONALIZED when checked and NON_PERSONALIZED when unchecked straight
        // into ConsentInformation.
        consentSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> ConsentInformation.getInstance(this)
                        .setConsentStatus(isChecked ? ConsentStatus.PERSONALIZED
                                : ConsentStatus.NON_PERSONALIZED));

        moreAppText.setOnClickListener(view -> {
        });

        // Tapping the row itself, not the switch, asks AdManager to show its consent form.
        consentLayout.setOnClickListener(view -> adManager.showConsentForm());

        // Deletion runs on a background thread, while the progress dialog is shown before it and
        // dismissed after it on the main thread.
        cacheLayout.setOnClickListener(v -> new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // deleteQuietly removes the directory and its contents and swallows errors,
                // including a null external cache directory.
                org.apache.commons.io.FileUtils.deleteQuietly(getCacheDir());
                org.apache.commons.io.FileUtils.deleteQuietly(getExternalCacheDir());
                return null;
            }

            @Override
            protected void onPostExecute(String string) {
                progressDialog.dismiss();
                Toast.makeText(SettingActivity.this, getString(R.string.cache_cleared), Toast.LENGTH_SHORT)
                        .show();
                // The label is set to a fixed value rather than recomputed from the directories.
                cacheSizeText.setText("0 MB");
                super.onPostExecute(string);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }
        }.execute());
        // Tints are applied last because they need both switch views, which findViewById has
        // already assigned above.
        applySwitchTints();
    }

    /**
     * Requests an in-app review via the Google Play In-App Review API.
     */
    public void requestReview() {
        // The Play review flow has two steps: requestReviewFlow yields a ReviewInfo, which
        // launchReviewFlow then needs to show the review UI.
        reviewManager.requestReviewFlow().addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                ReviewInfo info = task1.getResult();
                // The completion listener fires whether or not the user left a review, so the same
                // fixed toast shows either way.
                reviewManager.launchReviewFlow(this, info)
                        .addOnCompleteListener(task2 -> Toast.makeText(this, "Sag bolu\u0148", Toast.LENGTH_SHORT).show());
            } else {
                // Only a failure to obtain ReviewInfo reaches this toast; the review UI is never
                // launched in that case.
                Toast.makeText(this, "T\u00e4zeden barla\u0148", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
