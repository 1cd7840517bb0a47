/*
 * Lets the signed-in user change name, email, phone, password and profile picture. onCreate fills
 * the form from AppConfig.currentUser; tapping the picture checks storage permission and opens a
 * chooser whose result sets imagePath and previews the bitmap. The update button runs validateForm
 * and then submitProfileUpdate, which sends the form and an optional image file through a
 * ProfileImageTask. On success, saveSession writes the new values into AppConfig.currentUser,
 * AppConfig.profileChanged is set so ProfileActivity redraws on resume, and the screen finishes.
 */
package app.timon.degishmeler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.diary.task.ProfileImageTask;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.ProgressHelper;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.diary.listener.ProfileCallback;

import java.io.File;
import java.io.IOException;

public class ProfileEditActivity extends AppCompatActivity {
    ActivityHelper activityHelper;
    ProgressBar progressBar;
    AppCompatImageView backButton;
    Toolbar toolbar;
    ProgressHelper progressHelper;
    private EditText nameInput, emailInput, phoneInput, passwordInput, confirmPasswordInput;
    private LinearLayout passwordLayout, confirmPasswordLayout;
    private RelativeLayout progressLayout;
    private RoundedImageView profileImage;
    /**
     * Passed to startActivityForResult and compared in onActivityResult; the two must match for a
     * picked image to be handled.
     */
    private int imageRequestCode = 1;
    /**
     * Stays empty until a picture is picked, and submitProfileUpdate then sends no file.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        progressHelper = new ProgressHelper(this);
        activityHelper = new ActivityHelper(this);

        activityHelper.setupWindow(getWindow());
        activityHelper.setStatusColor(getWindow());

        progressLayout = findViewById(R.id.progressrl);
        progressBar = findViewById(R.id.progress_bar);

        toolbar = findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button updateButton = findViewById(R.id.button_prof_update);
        passwordLayout = findViewById(R.id.ll_profedit_pass);
        confirmPasswordLayout = findViewById(R.id.ll_profedit_cpass);
        profileImage = findViewById(R.id.iv_profedit);
        nameInput = findViewById(R.id.editText_profedit_name);
        emailInput = findViewById(R.id.editText_profedit_email);
        phoneInput = findViewById(R.id.editText_profedit_phone);
        passwordInput = findViewById(R.id.editText_profedit_password);
        confirmPasswordInput = findViewById(R.id.editText_profedit_cpassword);

        // For login types facebook and google the password rows are hidden and email cannot be
        // edited; validateForm still checks the hidden password fields, and because they stay
        // empty they pass.
        if(AppConfig.currentUser.getLoginType().equals("facebook") || AppConfig.currentUser.getLoginType().equals("google")) {
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            emailInput.setEnabled(false);
        }

        LinearLayout adContainer = findViewById(R.id.ll_adView);
        activityHelper.showBannerAd(adContainer);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when the check returns true; otherwise this tap only
                // triggers the permission request, and another tap is needed after granting.
                if(checkStoragePermission())
                    openImagePicker();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateForm()) {
                    submitProfileUpdate();
                }
            }
        });

        populateFields();
    }

    /**
     * Fills the form from the shared user object; an empty image URL keeps the layout's default
     * picture.
     */
    public void populateFields() {
        nameInput.setText(AppConfig.currentUser.getName());
        phoneInput.setText(AppConfig.currentUser.getPhone());
        emailInput.setText(AppConfig.currentUser.getEmail());
        if (!AppConfig.currentUser.getImageUrl().equals("")) {
            Picasso.get().load(AppConfig.currentUser.getImageUrl())
                    .placeholder(R.drawable.placeholder_prof)
                    .into(profileImage);
        }
    }

    /**
     * Copies the submitted form values, and the image URL returned by the server, into the shared
     * user object so that ProfileActivity.refreshProfile shows them without reloading.
     */
    private void saveSession(String userImage) {
        AppConfig.currentUser.setName(nameInput.getText().toString());
        AppConfig.currentUser.setEmail(emailInput.getText().toString());
        AppConfig.currentUser.setPhone(phoneInput.getText().toString());
        AppConfig.currentUser.setImageUrl(userImage);

        if(!passwordInput.getText().toString().equals("")) {
            progressHelper.setProgressVisible(false);
        }
    }

    private Boolean checkStoragePermission() {
        Boolean status = true;
        // The runtime request is made only on Android 6.0 (M) and later; on older versions the
        // check alone decides the result, and 102 is the request code passed with it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            status = false;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},102);
        }
        return status;
    }

    private void submitProfileUpdate() {
        // When offline, no request is made: the progress views are hidden and a toast is shown.
        if (activityHelper.isNetworkAvailable()) {
            File photoFile = null;
            // photoFile stays null unless a picture was picked, so the request then carries no
            // image.
            if(!imagePath.equals("")) photoFile = new File(imagePath);

            ProfileImageTask task = new ProfileImageTask(new ProfileCallback() {
                @Override
                public void onStart() {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onResult(String userImage, String status, String message, String details) {
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // The reply is examined only when status is "1". Message "1" means the save
                    // succeeded. Otherwise, details containing the already-used email text mark
                    // the email field instead of opening a dialog, and any other details are shown
                    // as an error.
                    if(status.equals("1")) {
                        if (message.equals("1")) {
                            saveSession(userImage);
                            // ProfileActivity.onResume reads and clears this flag to redraw its
                            // header.
                            AppConfig.profileChanged = true;
                            finish();
                            // Returning here skips the error dialog below.
                            return;
                        } else if(details.contains("Email address already used")) {
                            emailInput.setError(getString(R.string.email_already_regis));
                            emailInput.requestFocus();
                            return;
                        }
                        activityHelper.showError(details);
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, activityHelper.buildRequestParams("user_profile_update", 0, "", "","","", "", "", "", "", "", emailInput.getText().toString(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), AppConfig.currentUser.getUserId(), "", photoFile));
            task.execute();
        } else {
            progressLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // A chooser over apps that can return image content; the result comes back with
        // imageRequestCode.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    private Boolean validateForm() {
        // Old errors are cleared first so that only the first failing check below shows a new one.
        nameInput.setError(null);
        emailInput.setError(null);
        confirmPasswordInput.setError(null);

        // The checks run in order and stop at the first failure: empty name, empty email, password
        // ending in a space, then mismatch. Name and email are trimmed, so input made only of
        // spaces counts as empty.
        if(nameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.cannot_empty), Toast.LENGTH_SHORT).show();
            nameInput.setError(getString(R.string.cannot_empty));
            nameInput.requestFocus();
            return false;
        } else if(emailInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            emailInput.setError(getString(R.string.cannot_empty));
            emailInput.requestFocus();
            return false;
        }else if(passwordInput.getText().toString().endsWith(" ")) {
            Toast.makeText(this, getResources().getString(R.string.pass_end_space), Toast.LENGTH_SHORT).show();
            passwordInput.setError(getString(R.string.pass_end_space));
            passwordInput.requestFocus();
            return false;
        } else if(!(passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim()))) {
            Toast.makeText(this, getResources().getString(R.string.pass_nomatch), Toast.LENGTH_SHORT).show();
            confirmPasswordInput.setError(getString(R.string.pass_nomatch));
            confirmPasswordInput.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold; a cancelled picker leaves imagePath and the preview
        // unchanged.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            // imagePath is set before decoding, so if the preview below fails, the chosen path is
            // still used for the upload.
            imagePath = activityHelper.getPathFromUri(filePath);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
