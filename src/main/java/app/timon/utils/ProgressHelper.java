package app.timon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's preferences: the notification choice, the device name and id and the push and sign-in
 * tokens.
 */
public class ProgressHelper {
    private static final String PREFS = "quotes_prefs";
    private final Context context;
    private final SharedPreferences prefs;

    public ProgressHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** On the first start, stores the defaults: notifications on and this device's name. */
    public void init() {
        if (!prefs.contains("notification")) {
            prefs.edit().putBoolean("notification", true)
                    .putString("device_name", Build.MANUFACTURER + " " + Build.MODEL)
                    .apply();
        }
    }

    public boolean isNotificationOn() {
        return prefs.getBoolean("notification", true);
    }

    public void setNotification(boolean on) {
        prefs.edit().putBoolean("notification", on).apply();
    }

    public String getDeviceName() {
        return prefs.getString("device_name", Build.MODEL);
    }

    /** The device's ANDROID_ID, which a guest's likes are sent under. */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getFcmToken() {
        return prefs.getString("fcm_token", "");
    }

    public String getFirebaseToken() {
        return prefs.getString("firebase_token", "");
    }

    /** The splash fetches the app details unless this is switched off. */
    public boolean shouldFetchAppDetails() {
        return prefs.getBoolean("fetch_details", true);
    }

    public void setProgressVisible(boolean visible) {
        prefs.edit().putBoolean("progress_visible", visible).apply();
    }
}
