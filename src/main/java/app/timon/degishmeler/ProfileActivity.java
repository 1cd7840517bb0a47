/*
 * Shows the signed-in user's profile screen: a header with name and picture, a banner ad, and a
 * two-tab pager of TabContentFragment pages. onCreate wires the views, then either starts a
 * UserProfileTask or puts a message in notLogText when there is no signed-in user or no network.
 * The task's listener drives the progress dialog and, on a server success code, calls
 * refreshProfile to copy AppConfig.currentUser into the header. ProfileEditActivity sets the
 * shared AppConfig.profileChanged flag after a save, and onResume consumes it to redraw the header
 * without another request.
 */
package app.timon.degishmeler;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.diary.task.UserProfileTask;
import app.timon.screens.TabContentFragment;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.diary.listener.ProfileFetchListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity {
    ActivityHelper activityHelper;
    TextView notLogText, userNameText;
    RoundedImageView userImage;
    ViewPager viewPager;
    ProfilePagerAdapter pagerAdapter;
    Toolbar toolbar;
    /**
     * Made non-cancelable so it cannot be dismissed while the profile request runs; the listener
     * in loadProfile shows and dismisses it.
     */
    ProgressDialog progressDialog;
    AppCompatImageView backButton, editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow is hidden because backButton handles going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activityHelper = new ActivityHelper(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.setStatusColor(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        viewPager = findViewById(R.id.viewpager_profile);
        userImage = findViewById(R.id.userimg);
        notLogText = findViewById(R.id.textView_notlog);
        userNameText = findViewById(R.id.user_name);
        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editButton = findViewById(R.id.edit_profile);
        // Edit is offered only when currentUser is set and its id is non-empty; the click handler
        // repeats the same test, and onCreate uses it again before loading.
        editButton.setVisibility(AppConfig.currentUser != null && !AppConfig.currentUser.getUserId().equals("") ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.currentUser != null && !AppConfig.currentUser.getUserId().equals("")) {
                    Intent intent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout adContainer = findViewById(R.id.ll_adView);
        activityHelper.showBannerAd(adContainer);

        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs_gifs);
        // These two listeners keep pager and tabs in sync both ways: swiping selects the matching
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // With no user or an empty id, no request is made and only the message is shown; the
        // header keeps its layout defaults.
        if((AppConfig.currentUser != null) && !AppConfig.currentUser.getUserId().equals("")) {
            if(activityHelper.isNetworkAvailable()) {
                loadProfile();
            } else {
                showNotLogMessage(true, getString(R.string.err_internet_not_conn));
            }
        } else {
            showNotLogMessage(true, getString(R.string.not_log));
        }
    }

    @Override
    public void onResume() {
        // The flag is cleared before refreshing so that one save causes one redraw on return from
        // the edit screen.
        if(AppConfig.profileChanged) {
            AppConfig.profileChanged = false;
            refreshProfile();
        }
        super.onResume();
    }

    /**
     * Reads only AppConfig.currentUser, with no network call, so a user must be present; an empty
     * image URL leaves the current picture in place.
     */
    public void refreshProfile() {
        userNameText.setText(AppConfig.currentUser.getName());
        notLogText.setVisibility(View.GONE);
        if (!AppConfig.currentUser.getImageUrl().equals("")) {
            // The placeholder shows until Picasso finishes loading the image.
            Picasso.get().load(AppConfig.currentUser.getImageUrl()).placeholder(R.drawable.placeholder_prof).into(userImage);
        }
    }

    private void loadProfile() {
        UserProfileTask task = new UserProfileTask(new ProfileFetchListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String message, String details) {
                progressDialog.dismiss();
                // The message code is examined only when result is "1"; any other result gives a
                // generic server-error toast.
                if(result.equals("1")) {
                    // status code sent back by the server for the profile request
                    switch (message) {
                        case "1":
                            refreshProfile();
                            break;
                        case "-1":
                            activityHelper.showError(getString(R.string.error_unauth_access), details);
                            break;
                        case "-2":
                            activityHelper.showError(details);
                            break;
                        default:
                            // For codes other than "1", "-1" and "-2", notLogText is hidden;
                            // details is passed, but with display false it is not shown.
                            showNotLogMessage(false, details);
                            break;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, activityHelper.buildRequestParams("user_profile", 0, "", "","","", "", "", "", "", "", "", "", "","", AppConfig.currentUser.getUserId(), "", null));
        task.execute();
    }

    /**
     * With display true the text is replaced before it is shown; with false the view is hidden and
     * keeps its old text.
     */
    public void showNotLogMessage(Boolean display, String message) {
        if (display) {
            notLogText.setText(message);
        }
        notLogText.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        ProfilePagerAdapter(FragmentManager fm){ super(fm); }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment whenever the pager asks for one; the position tells it which
            // tab's content to show.
            return new TabContentFragment().withPosition(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 gets the text title and every other position (with a count of 2, only 0)
            // gets the image title.
            return (position == 1) ? getResources().getString(R.string.text) : getResources().getString(R.string.image);
        }
        @Override
        public int getCount() { return 2; }
    }
}
