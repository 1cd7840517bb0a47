/*
 * Hosts the app's main screen. It has a toolbar with a search toggle, a settings button and a
 * profile popup, a bottom navigation bar that swaps fragments into R.id.frame_layout, and a banner
 * ad container. At startup it fetches app details from the server when a network is available. A
 * successful reply loads ads, clears the database cache and, for a stored user id, fetches the
 * profile; without a network it loads offline data and ads directly. AppConfig's login state
 * decides whether the loading gif, profile image or login button shows, and this is rechecked on
 * every resume. showFragment and onBackPressed share the fragment back stack and keep the toolbar
 * title in step with it.
 */
package app.timon.degishmeler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.timon.utils.ActivityHelper;
import app.timon.utils.AdLoader;
import app.timon.utils.AppConfig;
import app.timon.utils.DatabaseHelper;

import app.diary.task.AppDetailsTask;
import app.diary.task.UserProfileTask;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.diary.listener.AdLoadListener;
import app.diary.listener.AppDetailsListener;
import app.diary.listener.ProfileFetchListener;

import quotes.core.fragments.CategoriesFragment;
import app.timon.screens.CategoryFragment;
import app.timon.screens.HomeFragment;
import quotes.core.fragments.SavedFragment;
import app.timon.screens.TopLikedFragment;

import java.lang.reflect.Field;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Cached in onCreate; showFragment and onBackPressed both read its back stack count and
     * fragment list.
     */
    FragmentManager fragmentManager;
    ActivityHelper helper;


    /**
     * Whether the search field is open; the search button flips this flag together with the
     * field's visibility and its own icon.
     */
    boolean searchVisible = false;
    BottomNavigationView bottomNavigation;
    TextView titleView;

    SearchView searchView;
    RoundedImageView profileImage;
    GifImageView loadingGif;
    DatabaseHelper databaseHelper;

    /**
     * Built in onCreate with the loading message and made non-cancelable, so the user could not
     * dismiss it with back.
     */
    ProgressDialog progressDialog;
    AppCompatImageView searchButton, settingsButton, loginButton;
    private LinearLayout adContainer;
    AdLoader adLoader;


    /**
     * Typing does nothing; a submitted query opens SearchQuotes with the text under "search" and
     * position 0 under "pos".
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent = new Intent(MainActivity.this, SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", 0);
            startActivity(intent);
            // Returning true marks the submit as handled, so the SearchView runs no default action
            // of its own.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The database and activity helpers are created here, before any listener or network call
        // below uses them.
        databaseHelper = new DatabaseHelper(this);
        helper = new ActivityHelper(this);
        helper.setupWindow(getWindow());
        helper.setStatusColor(getWindow());

        // The dialog is only prepared here; it is not shown at this point.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        fragmentManager = getSupportFragmentManager();
        searchView = findViewById(R.id.search_now);
        searchView.setOnQueryTextListener(queryListener);
        titleView = findViewById(R.id.title);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        searchButton = findViewById(R.id.search_bar);
        // One button both opens and closes the search field, choosing the branch from
        // searchVisible and showing a cancel icon while the field is open.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchVisible) {
                    searchView.setVisibility(View.GONE);
                    searchButton.setImageResource(R.drawable.ic_search);
                    searchVisible = false;
                } else {
                    searchView.setVisibility(View.VISIBLE);
                    searchButton.setImageResource(R.drawable.ic_cancel);
                    searchVisible = true;
                }
            }
        });

        settingsButton = findViewById(R.id.settings_bar);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        loginButton = findViewById(R.id.login_main);
        profileImage = findViewById(R.id.profile);
        // Each tap builds a fresh popup from R.menu.menu_popup whose item clicks go to this
        // activity's onMenuItemClick.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menuBuilder = new PopupMenu(MainActivity.this, v);
                menuBuilder.setOnMenuItemClickListener(MainActivity.this);
                menuBuilder.inflate(R.menu.menu_popup);
                // Force the popup menu to show its item icons
                try {
                    // Reaches the popup's private "mPopup" field by reflection and invokes its
                    // setForceShowIcon(true); if the field or method is absent, the exception is
                    // swallowed and the menu simply shows without icons.
                    Field fields = PopupMenu.class.getDeclaredField("mPopup");
                    fields.setAccessible(true);
                    Object objects = fields.get(menuBuilder);
                    objects.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(objects, true);

                } catch (Exception e) {
                    //Do Nothing
                }
                menuBuilder.show();
            }
        });

        loadingGif = findViewById(R.id.load);
        adContainer = findViewById(R.id.ll_adView);

        // The ad container is made visible only from the loader's onAdLoaded callback, so it stays
        // hidden when no ad arrives.
        adLoader = new AdLoader(this, new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                helper.showAdView(adContainer);
            }
        });


        // On the online path ads are loaded only after a successful app-details reply, while the
        // offline path loads them at once; any exception is printed so startup continues to the
        // navigation setup.
        try {
            if (helper.isNetworkAvailable()) {
                fetchAppDetails();
            } else {
                databaseHelper.loadOffline();
                adLoader.load();
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each tab builds a new fragment instance and passes its title string, which showFragment
        // uses as fragment tag and back stack name; unknown ids still return true, so the tapped
        // item stays selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        showFragment(new HomeFragment(), getString(R.string.home));
                        return true;
                    case R.id.news:
                        showFragment(new CategoryFragment(), getString(R.string.latest));
                        return true;
                    case R.id.cat:
                        showFragment(new CategoriesFragment(), getString(R.string.categories));
                        return true;

                    case R.id.trend:
                        showFragment(new TopLikedFragment(), getString(R.string.topliked));
                        return true;

                    case R.id.profile:
                        showFragment(new SavedFragment(), getString(R.string.saved));
                        return true;
                }
                return true;
            }
        });
        // The first screen is home; because its title matches the home string, showFragment
        // replaces the container content rather than stacking it.
        showFragment(new HomeFragment(), getString(R.string.home));

        // Asks for storage access at launch; the answer arrives later in
        // onRequestPermissionsResult under request code 102.
        checkStoragePermission();
    }


    /**
     * Sends a "get_app_details" request through AppDetailsTask with otherwise empty parameters. In
     * the reply, message "-2" shows count alone as the error text, "-1" shows the
     * unauthorized-access error with count, and any other message counts as success.
     */
    private void fetchAppDetails() {
        new AppDetailsTask(new AppDetailsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String message, String count) {
                if (!message.equals("-1") && !message.equals("-2")) {
                    adLoader.load();
                    databaseHelper.clearCache();
                    // The profile is fetched only for a current user with a non-empty id while
                    // still online; with no user the login button is shown instead.
                    if (AppConfig.currentUser != null && !AppConfig.currentUser.getUserId().equals("")) {
                        if (helper.isNetworkAvailable()) {
                            fetchUserProfile();
                        }
                    } else {
                        loginButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (message.equals("-2")) {
                        helper.showError(count);
                    } else {
                        helper.showError(getString(R.string.error_unauth_access), count);
                    }
                }
            }
        }, helper.buildRequestParams(
                "get_app_details", 0,
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                null
        )).execute();
    }

    /**
     * Sends a "user_profile" request with the current user's id, so AppConfig.currentUser must be
     * non-null; fetchAppDetails checks this before calling. onStart shows the loading gif and
     * hides the image and login button until the reply arrives.
     */
    private void fetchUserProfile() {
        new UserProfileTask(new ProfileFetchListener() {
            @Override
            public void onStart() {
                loadingGif.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String result, String message, String count) {
                // Result "1" means the request went through, and message then picks the outcome:
                // "1" rebuilds the profile view from AppConfig, while "-1" and "-2" show an error.
                // Any other result shows a server error and falls back to the login button.
                if (result.equals("1")) {
                    switch (message) {
                        case "1":
                            updateProfileView();
                            break;
                        case "-1":
                            helper.showError(getString(R.string.error_unauth_access), count);
                            loadingGif.setVisibility(View.VISIBLE);
                            profileImage.setVisibility(View.GONE);
                            loginButton.setVisibility(View.GONE);
                            break;
                        case "-2":
                            helper.showError(count);
                            loadingGif.setVisibility(View.VISIBLE);
                            profileImage.setVisibility(View.GONE);
                            loginButton.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    loadingGif.setVisibility(View.GONE);
                    profileImage.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);

                }
            }

        }, helper.buildRequestParams(
                "user_profile", 0,
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "",
                AppConfig.currentUser.getUserId(), "",
                null
        )).execute();
    }

    /**
     * First pops each back stack entry. Any title other than home hides the fragment at the index
     * equal to the back stack count and adds the new one on top under its title. For example, from
     * home with count 0 it hides getFragments().get(0) and adds Latest, making the count 1. Home
     * instead replaces the container content without a back stack entry.
     */
    public void showFragment(Fragment fragment, String title) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The mode is chosen by comparing title strings, so the home title must differ from every
        // other tab title.
        if (!title.equals(getString(R.string.home))) {
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.frame_layout, fragment, title);
            fragmentTransaction.addToBackStack(title);

        } else {
            fragmentTransaction.replace(R.id.frame_layout, fragment, title);

        }
        fragmentTransaction.commit();

        // The toolbar title always follows the last fragment shown.
        titleView.setText(title);
    }

    /** The toolbar's title view, through which a fragment sets the title that shows. */
    public TextView getToolbar() {
        return titleView;
    }

    /**
     * Set by the first back press at the root and cleared again 2000 ms later by a posted
     * Runnable.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // With entries on the back stack, the title is taken from the tag of the fragment at index
        // count − 1, and the home tab is reselected when that tag is the home string.
        if (fragmentManager.getBackStackEntryCount() != 0) {
            String fragTitle = fragmentManager.getFragments().
                    get(fragmentManager.getBackStackEntryCount() - 1).getTag();
            TextView titleView = findViewById(R.id.title);
            if (fragTitle.equals(getString(R.string.home))) {
                fragTitle = getString(R.string.home);
                bottomNavigation.setSelectedItemId(R.id.home);

            }

            titleView.setText(fragTitle);
        } else {
            // At the root a single press only arms backPressedOnce; a second press within the 2000
            // ms window reaches super.onBackPressed and leaves the activity.
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                // Require a second press within two seconds to exit
                backPressedOnce = true;
                Toast.makeText(this, "Çykmak üçin ýene bir gezek basyň", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Upload opens UploadQuotes and mail opens ProfileActivity. Share opens the login screen
     * through the helper and returns false, and any other id returns false. Only the upload and
     * mail branches reach startActivity, so intent is never null there.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.upload:
                intent = new Intent(MainActivity.this, UploadQuotes.class);
                break;
            case R.id.share:
                helper.openLogin();
                return false;
            case R.id.mail:
                intent = new Intent(MainActivity.this, ProfileActivity.class);
                break;
            default:
                return false;
        }
        startActivity(intent);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 102 is the code used in checkStoragePermission; an empty grant array, as when the
        // request is interrupted, counts as denied and brings up the cannot-use-feature toast.
        if (requestCode == 102) {
            boolean permissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!permissionGranted) {
                Toast.makeText(this, getResources().getString(R.string.cannot_use_feature),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * AppConfig.isLoggedIn picks the state. A logged-in user gets the profile image and no login
     * button or gif. Otherwise the login button gets the login icon and a click listener that
     * opens login.
     */
    private void updateProfileView() {
        if (AppConfig.isLoggedIn) {
            loadProfileImage();
            loginButton.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            loadingGif.setVisibility(View.GONE);
        } else {
            loginButton.setImageResource(R.drawable.ic_login);
            profileImage.setVisibility(View.GONE);
            loadingGif.setVisibility(View.GONE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.openLogin();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared here, and the profile view below is rebuilt whatever its value was.
        if (AppConfig.refreshNeeded) {
            AppConfig.refreshNeeded = false;
        }
        // Runs on every return to the foreground, so a login made in another activity shows up
        // here.
        updateProfileView();
        super.onResume();
    }

    /**
     * Returns true when the permission is already granted or the device is below Android M, where
     * no runtime request exists. Otherwise it requests the permission with code 102 and returns
     * false before the user has answered.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Needs AppConfig.currentUser to be non-null. An empty image URL leaves the view as it was.
     * Otherwise Picasso loads the URL into profileImage, showing placeholder_prof meanwhile. The
     * callback's empty methods mean a failed load gets no further handling.
     */
    public void loadProfileImage() {

        if (!AppConfig.currentUser.getImageUrl().equals("")) {
            RequestCreator requestCreator = Picasso.get().load(AppConfig.currentUser.getImageUrl());

            requestCreator.placeholder(R.drawable.placeholder_prof);
            com.squareup.picasso.Callback recover =
                    new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    };
            requestCreator.into(profileImage, recover);
        }
    }

}
