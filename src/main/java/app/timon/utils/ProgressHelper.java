package app.timon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The app's preferences: the notification choice, the device name and the push and sign-in tokens.
 */
public class ProgressHelper {
    private static final String PREFS = "quotes_prefs";
    private final SharedPreferences prefs;

    public ProgressHelper(Context context) {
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
