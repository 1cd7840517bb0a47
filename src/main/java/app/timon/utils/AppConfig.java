package app.timon.utils;

import android.net.Uri;

import app.diary.model.UserProfile;

/**
 * State the screens share while the app runs: the signed-in user, the app details the server sent
 * and the hand-over values between screens.
 */
public class AppConfig {
    /** The signed-in user; a guest holds a profile with an empty id (set up by AppInitializer). */
    public static UserProfile currentUser;
    public static boolean isLoggedIn = false;
    /** The app's preferences, set when the app starts. */
    public static ProgressHelper preferences;

    public static AppDetails appDetails;
    public static boolean adsEnabled = false;
    public static String adNetwork = "";
    public static String adPlacementId = "";
    public static int adInterval = 5;

    public static Uri wallpaperUri;
    public static boolean exitFlag = false;
    public static String returnPage = "0";
    public static Language searchLanguage = new Language("");
    /** "0" opens the main screen after the splash; another id opens that category. */
    public static String categoryId = "0";
    public static String categoryName = "";
    public static boolean pushNotification = false;
    public static boolean refreshNeeded = false;
    public static boolean profileChanged = false;

    public static class AppDetails {
        private final String privacyPolicy;

        public AppDetails(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
        }

        public String getPrivacyPolicy() {
            return privacyPolicy;
        }
    }

    public static class Language {
        private final String code;

        public Language(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
