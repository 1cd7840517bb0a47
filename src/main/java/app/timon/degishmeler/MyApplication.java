/*
 * Runs once per process before any activity. It stores an initialized ProgressHelper as
 * AppConfig.preferences and starts OneSignal, which shows notifications even while the app is in
 * focus and unsubscribes when notifications are disabled. It also sets an empty StrictMode VM
 * policy, passes the writable database to DatabaseHelper.onCreate and initializes the Facebook
 * SDK.
 */
package app.timon.degishmeler;

import android.app.Application;
import android.os.StrictMode;

import app.timon.utils.AppConfig;
import app.timon.utils.DatabaseHelper;
import app.timon.utils.ProgressHelper;

import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        ProgressHelper progressHelper = new ProgressHelper(this);
        progressHelper.init();
        AppConfig.preferences = progressHelper;
        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalBuilder.init();
        // Replace the VM policy with one that has no checks enabled
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.onCreate(db.getWritableDatabase());
        FacebookSdk.sdkInitialize(getApplicationContext());

    }
}
