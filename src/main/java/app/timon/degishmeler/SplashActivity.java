/*
 * Decides where the app goes at launch and takes it there. onCreate runs AppInitializer and
 * records whether the launch came from a push notification. It then fetches app details from the
 * server, or, when ProgressHelper says no fetch is needed and a network is available, goes
 * straight to the login-or-navigate step. That step calls loginUser when FirebaseAuth has a
 * signed-in user and otherwise calls openNextScreen, which starts the next activity and finishes
 * this one. Failures end in a dialog that cannot be cancelled, and its retry button, where
 * offered, reruns fetchAppDetails.
 */
package app.timon.degishmeler;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.diary.listener.AppDetailsListener;
import app.diary.listener.LoginCallback;
import app.diary.model.UserProfile;
import app.diary.task.AppDetailsTask;
import app.diary.task.LoginTask;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.AppInitializer;
import app.timon.utils.ProgressHelper;

import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends AppCompatActivity {
    ProgressHelper prefs;
    ActivityHelper windowStyler;
    AppInitializer appInitializer;

    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Retry is offered only when the title equals the no-connection or server-error string;
        // other titles such as unauthorized access get only the exit button.
        if (title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.err_server))) {
            builder.setNegativeButton(getString(R.string.try_again),
                    (dialogInterface, i) -> fetchAppDetails());
        }
        builder.setPositiveButton(getString(R.string.exit), (dialogInterface, i) -> finish());
        builder.show();
    }

    private void loginUser(String signInProvider, String firebaseToken) {
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String authStatus, String status, String message, String userName, String userEmail) {
                // An authStatus of "1" always leads on to the next screen; a status of "1"
                // additionally stores the profile and marks the user logged in in AppConfig.
                if (authStatus.equals("1")) {
                    if (status.equals("1")) {
                        AppConfig.currentUser = new UserProfile(userName, userEmail, prefs.getDeviceName(), "", "", "", signInProvider);
                        AppConfig.isLoggedIn = true;
                    }
                    openNextScreen();
                } else {
                    // For any other authStatus, only a toast is shown and nothing navigates, so
                    // the splash screen stays open.
                    Toast.makeText(SplashActivity.this, "no loged", Toast.LENGTH_SHORT).show();
                }
            }
        };
        String userDeviceName = prefs.getDeviceName();
        String fcmToken = prefs.getFcmToken();

        // The request is built positionally, with the sign-in provider, the stored device name,
        // the FCM token and the Firebase token in their fixed slots and the other fields blank.
        LoginTask task = new LoginTask(callback, windowStyler.buildRequestParams("user_login", 0,
                "", "", "", "", signInProvider, "", "", "",
                "", userDeviceName, fcmToken, "", "", firebaseToken, "", null));
        task.execute();
    }

    private void fetchAppDetails() {
        if (windowStyler.isNetworkAvailable()) {
            AppDetailsListener callback = new AppDetailsListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String authStatus, String status, String message) {
                    if (authStatus.equals("1")) {
                        // Status "-1" and "-2" are the rejection cases; any other status counts as
                        // success, so AppInitializer is told the details have loaded before login
                        // or navigation.
                        if (!status.equals("-1") && !status.equals("-2")) {
                            appInitializer.onDetailsLoaded();
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                loginUser("google", prefs.getFirebaseToken());
                            } else {
                                openNextScreen();
                            }
                        } else {
                            // Status "-2" shows the server message through ActivityHelper and
                            // leaves the screen as is; "-1" opens the blocking unauthorized
                            // dialog.
                            if (status.equals("-2")) windowStyler.showError(message);
                            else showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        showErrorDialog(getString(R.string.err_server),
                                getString(R.string.err_server));
                    }
                }
            };
            AppDetailsTask task = new AppDetailsTask(callback, windowStyler.buildRequestParams("get_app_details", 0,
                    "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", null));
            task.execute();
        } else {
            // The request is not sent without a network; the retry button on this dialog calls
            // fetchAppDetails again, which rechecks the network.
            showErrorDialog(getString(R.string.err_internet_not_conn),
                    getString(R.string.err_connect_net_try));
        }
    }

    private void openNextScreen() {
        Intent intent;
        // Category "0" opens the main screen; any other id opens that category's quotes, with its
        // id, name and position 0 passed as extras.
        if (AppConfig.categoryId.equals("0")) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, QuotesByCategory.class);
            intent.putExtra("cid", AppConfig.categoryId);
            intent.putExtra("cname", AppConfig.categoryName);
            intent.putExtra("pos", 0);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appInitializer = new AppInitializer(this);
        appInitializer.init();

        try {
            // getExtras is null for a plain launch, and the resulting exception is caught to leave
            // the flag false.
            AppConfig.pushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
        } catch (Exception e) {
            AppConfig.pushNotification = false;
        }

        prefs = new ProgressHelper(this);
        windowStyler = new ActivityHelper(this);
        windowStyler.setStatusColor(getWindow());

        // Only when no details fetch is needed is the network checked here; the fetch path does
        // its own check.
        if (prefs.shouldFetchAppDetails()) fetchAppDetails();
        else if (windowStyler.isNetworkAvailable()) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                loginUser("google", prefs.getFirebaseToken());
            } else {
                openNextScreen();
            }
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn),
                    getString(R.string.err_connect_net_try));
        }
    }
}
