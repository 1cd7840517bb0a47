package app.timon.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.timon.degishmeler.R;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Ad consent: asked for only while AdMob ads are on. The form stores the answer and then runs the
 * callback so the screen can show it.
 */
public class AdManager {
    private final Context context;
    private final Runnable onConsentChanged;

    public AdManager(Context context, Runnable onConsentChanged) {
        this.context = context;
        this.onConsentChanged = onConsentChanged;
    }

    public boolean isConsentRequired() {
        return AppConfig.adsEnabled && AppConfig.adNetwork.equals("admob");
    }

    public void showConsentForm() {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(R.string.consent_question)
                .setPositiveButton(R.string.consent_personalized, (d, w) -> store(ConsentStatus.PERSONALIZED))
                .setNegativeButton(R.string.consent_non_personalized, (d, w) -> store(ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    private void store(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        onConsentChanged.run();
    }
}
