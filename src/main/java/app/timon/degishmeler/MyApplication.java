package app.timon.degishmeler;

import android.app.Application;
import android.os.StrictMode;

import app.timon.utils.AppConfig;
import app.timon.utils.DatabaseHelper;
import app.timon.utils.ProgressHelper;

import com.facebook.k_2;
import com.onesignal.OneSignal;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        ProgressHelper progressHelper = new ProgressHelper(this);
        progressHelper.init();
        AppConfig.instance = progressHelper;
        OneSignal.Builder onesignial = OneSignal.startInit(this);
        // Notifications that arrive while the app is in front are shown as system notifications.
        onesignial.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        onesignial.a(true);
        onesignial.init();
        // Replace the VM policy with one that has no checks enabled
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        // onCreate runs here on every process start, not only when the database file is first
        // created.
        db.onCreate(db.getWritableDatabase());
        k_2.c(getApplicationContext());

    }
}
