/*
 * Registers a new account from a name, an email, a password with confirmation, a phone number and
 * an optional profile picture. Tapping the picture checks storage permission and opens an image
 * chooser, and onActivityResult stores the chosen file's path in photoPath and previews it. The
 * register button runs validateInputs, which stops at the first bad field, and then registerUser,
 * which sends the fields as a "user_register" request with the picture file attached when
 * photoPath is set. On errCode "1" the screen opens LoginActivity and finishes; any other answer
 * leaves the user here with a message.
 */
package app.timon.degishmeler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.timon.utils.ActivityHelper;

import com.makeramen.roundedimageview.RoundedImageView;

import androidx.core.content.ContextCompat;

import app.diary.listener.QuoteListCallback;
import app.diary.task.UserIdStatusTask;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends AppCompatActivity {

    RoundedImageView profileImage;
    EditText nameInput, emailInput, passwordInput, confirmPasswordInput, phoneInput;
    TextView signInText;
    Button registerButton;
    ProgressDialog progressDialog;
    ActivityHelper appHelper;
    /**
     * Empty means no picture was chosen, and then no file is attached to the request.
     */
    private String photoPath = "";
    /**
     * onActivityResult matches this code to recognise the chooser's result.
     */
    private int imageRequestCode = 1;

    private boolean isValidEmail(String email) {
        if (email.contains("@") && !email.contains(" "))
            return true;
        else
            return false;
    }

    private Boolean checkStoragePermission() {
        // Returns false only on API 23 and above when the permission is not granted; it then
        // requests the permission with code 102. Below 23 it always returns true.
        Boolean isPermissionGranted = true;
        if (ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isPermissionGranted = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        }
        return isPermissionGranted;
    }

    private void registerUser() {
        if (appHelper.isNetworkAvailable()) {
            File imageFile = null;
            if (!photoPath.equals(""))
                imageFile = new File(photoPath);

            // onStart shows the non-cancelable dialog, and onResult dismisses it before anything
            // else, so every server answer closes it. The request places "user_register", page 0
            // and "normal" ahead of the email, password, name and phone, followed by the picture
            // file or null.
            UserIdStatusTask userIdStatusTask = new UserIdStatusTask(new QuoteListCallback() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String errCode, String msg, String authKey) {
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        switch (errCode) {
                            case "1":
                                Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                                Intent profileIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // CLEAR_TOP removes activities above an existing LoginActivity in
                                // the task, and finish removes this screen.
                                profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                profileIntent.putExtra("from", "");
                                startActivity(profileIntent);
                                finish();
                                break;

                            case "-1":
                                appHelper.showError(getString(R.string.error_unauth_access), msg);
                                break;

                            default:
                                // Both server messages are shown on the email field, each as its
                                // own error. Other messages become a toast.
                                if (msg.contains("already") || msg.contains("Invalid email format")) {
                                    // A message that matches both checks shows the
                                    // already-registered text, because "already" is tested first.
                                    emailInput.setError(getResources().getString(msg.contains("already")
                                            ? R.string.email_already_regis : R.string.error_invalid_email));
                                    emailInput.requestFocus();
                                } else {
                                    appHelper.showToast(msg);
                                }
                                break;
                        }
                    } else {
                        // A success value other than "1" shows only a generic server error, and
                        // the form keeps its input.
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, appHelper.buildRequestParams("user_register", 0, "", "", "", "", "normal", "", "", "", "",
                    emailInput.getText().toString(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(),"", "", imageFile));
            userIdStatusTask.execute();

        } else {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    /**
     * Checks the fields in screen order and stops at the first failure, which alone gets an error
     * and focus. For example, with a name set and the email "ab", only the email shows an error.
     * Name, email and phone are tested trimmed but the passwords are not, so "pass " is non-empty
     * yet rejected by the trailing-space rule.
     */
    private Boolean validateInputs() {

        EditText focusView = null;
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameInput.setError(getResources().getString(R.string.enter_name));
            focusView = nameInput;
        } else if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(getResources().getString(R.string.enter_email));
            focusView = emailInput;
        } else if (!isValidEmail(emailInput.getText().toString())) {

            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
        } else if (passwordInput.getText().toString().isEmpty()) {

            passwordInput.setError(getResources().getString(R.string.enter_password));
            focusView = passwordInput;
        } else if (passwordInput.getText().toString().endsWith(" ")) {

            passwordInput.setError(getResources().getString(R.string.pass_end_space));
            focusView = passwordInput;
        } else if (confirmPasswordInput.getText().toString().isEmpty()) {

            confirmPasswordInput.setError(getResources().getString(R.string.enter_cpassword));
            focusView = confirmPasswordInput;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {

            confirmPasswordInput.setError(getResources().getString(R.string.pass_nomatch));
            focusView = confirmPasswordInput;
        } else if (phoneInput.getText().toString().trim().isEmpty()) {

            phoneInput.setError(getResources().getString(R.string.enter_phone));
            focusView = phoneInput;
        } else {
            return true;
        }

        if (focusView != null)
            focusView.requestFocus();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri is handled; a cancelled chooser leaves
        // photoPath and the preview unchanged.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // photoPath is stored before decoding, so if the bitmap fails to load, the file is
            // still attached to the request while the preview stays as it was.
            photoPath = appHelper.getPathFromUri(uri);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        appHelper = new ActivityHelper(RegisterActivity.this);
        appHelper.setupWindow(getWindow());
        appHelper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(RegisterActivity.this);

        progressDialog.setMessage(getResources().getString(R.string.registering));

        // Non-cancelable so the user cannot dismiss it while the request runs; onResult closes it.
        progressDialog.setCancelable(false);

        profileImage = findViewById(R.id.iv_regis_propic);
        signInText = findViewById(R.id.tv_regis_signin);

        registerButton = findViewById(R.id.button_register);
        nameInput = findViewById(R.id.et_regis_name);
        emailInput = findViewById(R.id.et_regis_email);
        passwordInput = findViewById(R.id.et_regis_password);
        confirmPasswordInput = findViewById(R.id.et_regis_cpassword);
        phoneInput = findViewById(R.id.et_regis_phone);

        TextView textView = findViewById(R.id.tv);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        signInText.setTypeface(signInText.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);


        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission has to be requested, this tap does nothing more, so the chooser
                // opens only on a later tap once access is granted.
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    // When offline, a toast is shown here and registerUser is not called.
                    if (appHelper.isNetworkAvailable()) {
                        registerUser();
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in link only closes this screen, which returns to whichever activity
                // opened it.
                finish();
            }
        });
    }
}
