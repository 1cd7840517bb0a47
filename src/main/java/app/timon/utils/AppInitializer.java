package app.timon.utils;

import android.content.Context;

import app.diary.model.UserProfile;

import com.onesignal.OneSignal;

/**
 * Start-up work of the splash: a guest profile until someone signs in, and the stored notification
 * choice handed to the push service once the app details have arrived.
 */
public class AppInitializer {
    private final Context context;

    public AppInitializer(Context context) {
        this.context = context;
    }

    public void init() {
        if (AppConfig.currentUser == null) {
            AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
            AppConfig.isLoggedIn = false;
        }
    }

    public void onDetailsLoaded() {
        OneSignal.setSubscription(new ProgressHelper(context).isNotificationOn());
    }
}
