/*
 * Validates the email and password fields, then runs LoginTask with a "user_login" request. A
 * non-cancelable progress dialog shows from onStart until the result arrives. On success it stores
 * a new UserProfile in AppConfig.currentUser and sets isLoggedIn, so other screens see the user.
 * When "from" is "app" it just finishes; otherwise it opens MainActivity first. A link opens
 * RegisterActivity.
 */
package app.timon.degishmeler;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.diary.listener.LoginCallback;
import app.diary.model.UserProfile;
import app.diary.task.LoginTask;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;

/**
 * Email and password sign-in. "from" is "app" when a screen sent a guest here; that screen is shown
 * again after signing in. Otherwise the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    EditText emailInput, passwordInput;
    ActivityHelper helper;
    ProgressDialog progressDialog;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        helper = new ActivityHelper(this);
        helper.setStatusColor(getWindow());
        // Null when the starter passes no extra; the later "app".equals(from) handles null.
        from = getIntent().getStringExtra("from");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The user cannot dismiss the dialog while the request runs; onResult dismisses it in
        // every branch.
        progressDialog.setCancelable(false);

        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        findViewById(R.id.button_login).setOnClickListener(v -> {
            if (validate()) login();
        });
        findViewById(R.id.tv_login_register).setOnClickListener(v ->
                startActivity(new Intent(this, RegisterActivity.class)));
    }

    private boolean validate() {
        if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(getString(R.string.enter_email));
            emailInput.requestFocus();
            return false;
        }
        // The password is not trimmed, so spaces count; only a truly empty field is rejected.
        if (passwordInput.getText().toString().isEmpty()) {
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
            return false;
        }
        return true;
    }

    private void login() {
        // Offline, no task starts and the dialog never shows.
        if (!helper.isNetworkAvailable()) {
            helper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        // Read once, so the stored profile gets the same trimmed email that was sent.
        final String email = emailInput.getText().toString().trim();
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message, String userId, String name) {
                progressDialog.dismiss();
                // result is checked before status, so a failed request shows the generic server
                // error rather than a message.
                if (!result.equals("1")) {
                    helper.showToast(getString(R.string.err_server));
                } else if (!status.equals("1")) {
                    helper.showError(message);
                } else {
                    // The id and name come from the server. Phone, image and session stay empty,
                    // and the login type is "normal".
                    AppConfig.currentUser = new UserProfile(userId, name, email, "", "", "", "normal");
                    AppConfig.isLoggedIn = true;
                    if (!"app".equals(from)) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and closes the screens
                        // above it, instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Finishing in both cases takes the login screen off the back stack, so Back
                    // does not return to it.
                    finish();
                }
            }
        }, helper.buildRequestParams("user_login", 0, "", "", "", "", "normal", "", "", "", "", email,
                passwordInput.getText().toString(), "", "", "", "", null)).execute();
    }
}
