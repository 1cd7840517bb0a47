/*
 * Shows a swipeable, full-screen pager of image quotes passed in through the launching intent,
 * with buttons to save, share, like, favourite, report or delete the quote on the current page.
 * The field position tracks the page on screen: the page-change listener updates it, counts a view
 * and refreshes the like and favourite icons, and most button handlers read it to pick their
 * quote. Each server call builds its parameters through ActivityHelper and passes them with a
 * listener to a task, then calls execute; the listener acts only when the returned signal is "1".
 * Like and delete results are written both to the screen's list and to the shared QuoteCache,
 * whose current list is refilled from the screen's list, then posted on GlobalBus as a LikeEvent
 * or DeleteEvent. The nested pager adapter holds the same list object as the activity.
 */
package app.timon.degishmeler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.diary.event.DeleteEvent;
import app.diary.event.GlobalBus;
import app.diary.event.LikeEvent;
import app.diary.listener.DetailsListener;
import app.diary.listener.ListActionListener;
import app.diary.listener.ProfileFetchListener;
import app.diary.model.Quote;
import app.diary.task.ActionStatusTask;
import app.diary.task.ApiResultTask;
import app.diary.task.MessageStatusTask;
import app.diary.task.QuoteListTask;
import app.diary.task.StatusResultTask;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.ExtendedViewPager;
import app.timon.utils.QuoteCache;
import app.timon.utils.TouchImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class QuoteDetailsImage extends AppCompatActivity {
    /**
     * Toolbar buttons. deleteButton is looked up only when the screen opens for the user's own
     * quotes, so it stays null otherwise.
     */
    AppCompatImageView downloadButton, shareButton, likeButton, reportButton, deleteButton, backButton, favoriteButton;
    Boolean pageChanged = false;
    BottomSheetDialog reportSheet;
    LinearLayout adLayout;
    /**
     * Index in quotes of the page on screen. It is set from the intent, then by onPageSelected and
     * deleteQuote, and handlers use it to choose which quote an action applies to.
     */
    int position;
    ImagePagerAdapter adapter;
    /**
     * True when the intent's "user" extra is set; onCreate then swaps the report button for a
     * delete button.
     */
    Boolean isUserQuote = false;
    Toolbar toolbar;
    /**
     * The quotes being paged. The adapter is given this same list object, so removing an entry
     * here changes the pager's page count once the adapter is set again.
     */
    ArrayList<Quote> quotes;
    ExtendedViewPager viewPager;
    /**
     * Shown from the onStart of report and delete requests and dismissed when their result
     * arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Helper for network checks, request parameters, toasts, errors, login and ads; the listener
     * passed to it in onCreate runs the share, save and like actions.
     */
    ActivityHelper quoteActions;

    /**
     * Walks QuoteCache's full list and returns the first index whose quote has the same id as q,
     * skipping null entries. The like and delete handlers use it to reach the cache's entry for
     * the quote they change on this screen.
     */
    private int indexOfQuote(Quote q) {
        for (int i = 0; i < QuoteCache.getInstance().getAllQuotes().size(); i++) {
            if (QuoteCache.getInstance().getAllQuotes().get(i) != null && QuoteCache.getInstance().getAllQuotes().get(i).getId().equals(q.getId()))
                return i;
        }
        return 0;
    }

    /**
     * Switches between the active and inactive favourite drawables; does nothing if the button is
     * not yet bound.
     */
    private void updateFavoriteIcon(Boolean isFavorite) {
        if (favoriteButton != null) {
            if (isFavorite) {
                favoriteButton.setImageResource(R.drawable.ic_fav_active);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_rate);
            }
        }
    }

    /**
     * Asks the server to flip the favourite state of one quote. Of the eighteen request
     * parameters, the action name is first, the quote id third, the type "image" seventh and the
     * user id sixteenth. The reply's flag, not the local value, decides the new state; without a
     * network only a toast is shown.
     */
    private void toggleFavorite(final String quoteId, final int position, Boolean isFavorite) {
        if (quoteActions.isNetworkAvailable()) {
            ApiResultTask task = new ApiResultTask(new ProfileFetchListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String signal, String flag, String message) {
                    // The position is fixed when the request starts. The stored flag is always
                    // updated, but the icon is redrawn only if that page is still on screen when
                    // the reply arrives.
                    if (signal.equals("1")) {
                        quotes.get(position).setFavourite((flag.equals("1")));
                        if (viewPager.getCurrentItem() == position) {
                            updateFavoriteIcon(quotes.get(position).isFavourite());
                        }
                    }
                }
            }, quoteActions.buildRequestParams(
                    "quotes_favourite",
                    0,
                    quoteId,
                    "",
                    "",
                    "",
                    "image",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    AppConfig.currentUser.getUserId(),
                    "",
                    null
            ));
            task.execute();
        } else {
            quoteActions.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Sends a like or unlike for one quote under the logged-in user's id, then updates the local
     * list, the cache and the icon and posts a LikeEvent.
     */
    private void toggleLike(final String quoteId, final int position, Boolean flag) {
        if (quoteActions.isNetworkAvailable()) {
            // The request asks for the opposite of the current state: a liked quote sends "0" to
            // unlike, an unliked one sends "1". The flag is the fifth parameter.
            String likeFlag = flag ? "0" : "1";
            StatusResultTask task = new StatusResultTask(new ProfileFetchListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String signal, String likes, String message) {
                    if (signal.equals("1")) {
                        String likeCount;
                        // The cache position is looked up by id before anything changes, so both
                        // copies of the quote can be updated together.
                        int index = indexOfQuote(quotes.get(position));
                        // The reply says whether the quote is now liked, and the count moves from
                        // the local value: "12" becomes "13" after a like or "11" after an unlike.
                        // The stored count must be a numeric string or parseInt throws.
                        if (likes.equals("1")) {
                            likeCount = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) + 1);
                            quotes.get(position).setLiked((true));
                            QuoteCache.getInstance().getAllQuotes().get(index).setLiked((true));
                        } else {
                            likeCount = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) - 1);
                            quotes.get(position).setLiked((false));
                            QuoteCache.getInstance().getAllQuotes().get(index).setLiked((false));
                        }
                        quotes.get(position).setTotalLikes(likeCount);
                        QuoteCache.getInstance().getAllQuotes().get(index).setTotalLikes(likeCount);
                        // updateLikeIcon reads the quote at the position field, so it is only
                        // called when that field still points at the page this reply belongs to.
                        if (viewPager.getCurrentItem() == position) {
                            updateLikeIcon(likeCount);
                        }
                        // The cache's current list is rebuilt from this screen's list so it
                        // mirrors the pager; the event then tells bus subscribers which quote
                        // changed, its index and its new count.
                        QuoteCache.getInstance().getCurrentQuotes().clear();
                        QuoteCache.getInstance().getCurrentQuotes().addAll(quotes);
                        GlobalBus.getDefault().post(new LikeEvent(
                                quotes.get(position).isLiked(),
                                position,
                                likeCount,
                                quotes.get(position).getId(),
                                "image"
                        ));
                    }
                }
            }, quoteActions.buildRequestParams(
                    "get_image_like",
                    0,
                    quoteId,
                    "",
                    likeFlag,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    AppConfig.currentUser.getUserId(),
                    "",
                    null
            ));
            task.execute();
        } else {
            quoteActions.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Same like flow as toggleLike for users who are not logged in: the device's ANDROID_ID takes
     * the place of the user id in the sixteenth parameter, and the reply is handled identically.
     */
    private void toggleLikeWithDeviceId(final String quoteId, final int position, Boolean flag) {
        if (quoteActions.isNetworkAvailable()) {
            String likeFlag = flag ? "0" : "1";
            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            StatusResultTask task = new StatusResultTask(new ProfileFetchListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String signal, String likes, String message) {
                    if (signal.equals("1")) {
                        String likeCount;
                        int index = indexOfQuote(quotes.get(position));
                        if (likes.equals("1")) {
                            likeCount = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) + 1);
                            quotes.get(position).setLiked((true));
                            QuoteCache.getInstance().getAllQuotes().get(index).setLiked((true));
                        } else {
                            likeCount = String.valueOf(Integer.parseInt(quotes.get(position).getTotalLikes()) - 1);
                            quotes.get(position).setLiked((false));
                            QuoteCache.getInstance().getAllQuotes().get(index).setLiked((false));
                        }
                        quotes.get(position).setTotalLikes(likeCount);
                        QuoteCache.getInstance().getAllQuotes().get(index).setTotalLikes(likeCount);
                        if (viewPager.getCurrentItem() == position) {
                            updateLikeIcon(likeCount);
                        }
                        QuoteCache.getInstance().getCurrentQuotes().clear();
                        QuoteCache.getInstance().getCurrentQuotes().addAll(quotes);
                        GlobalBus.getDefault().post(new LikeEvent(
                                quotes.get(position).isLiked(),
                                position,
                                likeCount,
                                quotes.get(position).getId(),
                                "image"
                        ));
                    }
                }
            }, quoteActions.buildRequestParams(
                    "get_image_like",
                    0,
                    quoteId,
                    "",
                    likeFlag,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    deviceId,
                    "",
                    null
            ));
            task.execute();
        } else {
            quoteActions.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Requests the single quote by id and, on success, raises the locally stored view count by
     * one; the returned list is not used. Flag "-2" shows the server message as an error, "-1"
     * shows it under an unauthorised-access title. With no network nothing happens and no message
     * is shown.
     */
    private void loadLikeCount(final int position) {
        if (quoteActions.isNetworkAvailable()) {
            QuoteListTask quotesTask = new QuoteListTask(new DetailsListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String signal, String flag, String message, ArrayList<Quote> quotesList, int total) {
                    if (signal.equals("1")) {
                        if (flag.equals("-1") || flag.equals("-2")) {
                            if (flag.equals("-2")) {
                                quoteActions.showError(message);
                            } else {
                                quoteActions.showError(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // The view count must be a numeric string, as with likes; for example
                            // "40" becomes "41".
                            quotes.get(position).setTotalViews(String.valueOf(Integer.parseInt(quotes.get(position).getTotalViews()) + 1));
                        }
                    }
                }
            }, quoteActions.buildRequestParams(
                    "get_image_single_quotes_id",
                    0,
                    quotes.get(position).getId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    AppConfig.currentUser.getUserId(),
                    "",
                    null
            ));
            quotesTask.execute();
        }
    }

    /**
     * Runs for the "like" action: logged-in users like under their account, others under the
     * device id. Both read the quote at the current position and its current liked flag.
     */
    private void showLikeToggle() {
        if (quoteActions.isNetworkAvailable()) {
            if (AppConfig.isLoggedIn) {
                toggleLike(
                        quotes.get(position).getId(),
                        position,
                        quotes.get(position).isLiked()
                );
            } else {
                toggleLikeWithDeviceId(
                        quotes.get(position).getId(),
                        position,
                        quotes.get(position).isLiked()
                );
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirms before deleting. The quote deleted is the pager's current item at the moment of
     * confirming, not when the dialog opened; cancel only closes the dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QuoteDetailsImage.this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete));

        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteQuote(viewPager.getCurrentItem());
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Builds a new bottom sheet on each tap, holding a text box and a submit button. It is kept in
     * reportSheet so a successful submitReport can close it.
     */
    private void showReportSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view2 = inflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(view2);
        // Clears the sheet container's default background so only the inflated layout's own
        // background shows.
        View bottomSheet = reportSheet.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        final Button button_report_submit = reportSheet.findViewById(R.id.button_report_submit);
        final EditText et_report = reportSheet.findViewById(R.id.et_report);
        TextView tv_report = reportSheet.findViewById(R.id.tv_report);
        tv_report.setText(getString(R.string.report_quote_));
        button_report_submit.setBackground(quoteActions.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        button_report_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blank or whitespace-only text is refused with a toast; otherwise the text is
                // sent as typed, without trimming. Guests are sent to login and nothing is
                // submitted.
                if (et_report.getText().toString().trim().isEmpty()) {
                    Toast.makeText(QuoteDetailsImage.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    if (AppConfig.isLoggedIn) {
                        submitReport(et_report.getText().toString());
                    } else {
                        quoteActions.openLogin();
                    }
                }
            }
        });
    }

    /**
     * Sends a report for the quote at the current position, with the text as the seventeenth
     * parameter. On status "1" the sheet closes and the server message is shown; any other status
     * leaves the sheet open with no message, and a failed signal shows a server error toast.
     */
    public void submitReport(String message) {
        if (quoteActions.isNetworkAvailable()) {
            MessageStatusTask task = new MessageStatusTask(new ProfileFetchListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String signal, String status, String message) {
                    progressDialog.dismiss();
                    if (signal.equals("1")) {
                        if (status.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(QuoteDetailsImage.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            return;
                        }
                    } else {
                        Toast.makeText(QuoteDetailsImage.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, quoteActions.buildRequestParams(
                    "quotes_report",
                    0,
                    quotes.get(position).getId(),
                    "",
                    "",
                    "",
                    "image",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    AppConfig.currentUser.getUserId(),
                    message,
                    null
            ));
            task.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the filled or outline like icon from the liked flag of the quote at the current
     * position field.
     */
    public void updateLikeIcon(String likeCount) {
        if (quotes.get(position).isLiked()) {
            likeButton.setImageResource(R.drawable.ic_like_active_det);
        } else {
            likeButton.setImageResource(R.drawable.ic_like_det);
        }
    }

    /**
     * Deletes the quote at the given index on the server. On status "1" it removes the quote from
     * QuoteCache's full list and from this screen's list, rebuilds the pager and posts a
     * DeleteEvent with the removed quote and its old index. The server's message is shown as a
     * toast whatever the status.
     */
    public void deleteQuote(final int position) {
        if (quoteActions.isNetworkAvailable()) {
            ActionStatusTask task = new ActionStatusTask(new ProfileFetchListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String signal, String status, String message) {
                    progressDialog.dismiss();
                    if (signal.equals("1")) {
                        if (status.equals("1")) {
                            // The cache index has to be found before the local removal, because it
                            // is located through quotes.get(position).
                            int index = indexOfQuote(quotes.get(position));
                            QuoteCache.getInstance().getAllQuotes().remove(index);
                            Quote model = quotes.get(position);
                            quotes.remove(position);
                            // Setting the adapter again makes the pager build its pages anew.
                            // notifyDataSetChanged alone would keep the old page views, since this
                            // adapter keeps the default getItemPosition, which reports every page
                            // as unchanged.
                            viewPager.setAdapter(adapter);
                            // Deleting the last page steps back one. For example, with 5 quotes,
                            // deleting index 4 leaves 4 quotes and selects index 3. The field is
                            // set here too, because the pager reports no page change when its new
                            // page number equals the one it resets to. Deleting the only quote
                            // closes the screen.
                            QuoteDetailsImage.this.position = position >= quotes.size() ? position - 1 : position;
                            viewPager.setCurrentItem(QuoteDetailsImage.this.position);
                            if (quotes.isEmpty()) finish();
                            // The shortened list is copied into the cache's current list before
                            // the event goes out, so subscribers reading the cache see it.
                            QuoteCache.getInstance().getCurrentQuotes().clear();
                            QuoteCache.getInstance().getCurrentQuotes().addAll(quotes);
                            GlobalBus.getDefault().post(new DeleteEvent(
                                    model,
                                    position,
                                    "image"
                            ));
                        }
                        Toast.makeText(QuoteDetailsImage.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(QuoteDetailsImage.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, quoteActions.buildRequestParams(
                    "delete_quote",
                    0,
                    quotes.get(position).getId(),
                    "",
                    "",
                    "",
                    "image",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    AppConfig.currentUser.getUserId(),
                    "",
                    null
            ));
            task.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the start page and quotes from the intent, binds the toolbar, buttons and banner ad,
     * then sets up the pager and its listener. Click handlers are attached last, after the pager
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        toolbar = findViewById(R.id.toolbar_imageDetails);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The pos argument is not used; each action reads the current position field instead.
        quoteActions = new ActivityHelper(this, new ListActionListener() {
            @Override
            public void onClick(int pos, String action) {
                switch (action) {
                    case "share":
                        quoteActions.handleAction("share", quotes.get(position).getImage(), quotes.get(position).getId());
                        break;
                    case "save":
                        quoteActions.handleAction("save", quotes.get(position).getImage(), quotes.get(position).getId());
                        break;
                    case "like":
                        QuoteDetailsImage.this.showLikeToggle();
                        break;
                }
            }
        });
        quoteActions.setupWindow(getWindow());
        quoteActions.setStatusColor(getWindow());
        // Extras: "pos" is the start index, "user" marks the user's own quotes and "arr" is the
        // serialized quote list. getExtras must not return null here.
        position = getIntent().getExtras().getInt("pos");
        isUserQuote = getIntent().getExtras().getBoolean("user", false);
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        adLayout = findViewById(R.id.ll_adView);
        downloadButton = findViewById(R.id.download);
        shareButton = findViewById(R.id.share);
        likeButton = findViewById(R.id.likedislike);
        reportButton = findViewById(R.id.report);
        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteDetailsImage.this.onBackPressed();
            }
        });
        quoteActions.showBannerAd(adLayout);

        favoriteButton = findViewById(R.id.favorite);
        // Logged-in users toggle the favourite; guests are sent to LoginActivity with "from" set
        // to "app". Both need a network.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quoteActions.isNetworkAvailable()) {
                    if (AppConfig.isLoggedIn) {
                        toggleFavorite(
                                quotes.get(position).getId(),
                                position,
                                quotes.get(position).isFavourite()
                        );
                    } else {
                        Intent intent = new Intent(QuoteDetailsImage.this, LoginActivity.class);
                        intent.putExtra("from", "app");
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(QuoteDetailsImage.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The icons and view count for the start page are set here, before viewPager is assigned;
        // these calls use only the lists and buttons, so they do not need it.
        updateFavoriteIcon(quotes.get(position).isFavourite());
        updateLikeIcon(quotes.get(position).getTotalLikes());
        loadLikeCount(position);
        viewPager = findViewById(R.id.view_pager_extended);
        adapter = new ImagePagerAdapter(QuoteDetailsImage.this, quotes);
        viewPager.setAdapter(adapter);
        // The start page is chosen before the listener below is added, so onPageSelected does not
        // run for it, which is why the calls above are needed.
        viewPager.setCurrentItem(position, true);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(0);
        // Each newly selected page becomes current, gets a view counted, and has both icons
        // refreshed from its quote.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                QuoteDetailsImage.this.position = position;
                pageChanged = false;
                loadLikeCount(position);
                updateFavoriteIcon(quotes.get(position).isFavourite());
                updateLikeIcon(quotes.get(QuoteDetailsImage.this.position).getTotalLikes());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("scroll", "PageScrollStateChanged");
            }
        });
        // For the user's own quotes a delete button replaces the report button.
        if (isUserQuote) {
            deleteButton = findViewById(R.id.delete);
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm();
                }
            });
        }
        // Save and share run only when storage write permission is already granted; otherwise the
        // permission is requested and this tap does nothing. The action names match the cases of
        // the listener set above.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkStoragePermission())
                    quoteActions.handleItemClick(0, "save");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkStoragePermission())
                    quoteActions.handleItemClick(0, "share");
            }
        });

        // Goes through the same listener, which calls showLikeToggle for the current page.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quoteActions.handleItemClick(0, "like");
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteDetailsImage.this.showReportSheet();
            }
        });
    }

    /**
     * Related to storage permission
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 102 is the request code used by checkStoragePermission.
            case 102: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
            }
        }
    }

    /**
     * Returns true when write permission is granted, or on devices before Android 6.0, where
     * permissions are granted at install time. On 6.0 and later without it, shows the runtime
     * request with code 102 and returns false, so the calling tap does not proceed and the user
     * must tap again.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(QuoteDetailsImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            } else {
                 return true;
            }
        } else {
            // write granted
            return true;
        }
    }

    /**
     * Builds one page per quote from the list passed in, which is the activity's own list, so
     * getCount follows its size.
     */
    class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        ArrayList<Quote> quotes;
        Context context;
        LayoutInflater inflater;
        ImagePagerAdapter(Context context, ArrayList<Quote> my) {
            this.quotes = my;
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated layout is the page container; it is not attached on inflate because it
            // is added to the container explicitly below.
            View itemView = inflater.inflate(R.layout.layout_viewpager, container, false);
            // Each page is a fresh TouchImageView tagged with its position. The image loads
            // asynchronously, and load errors are ignored.
            ImageView img = new TouchImageView(container.getContext());
            img.setTag(position);
            RequestCreator creator = Picasso
                    .get()
                    .load(quotes.get(position).getImage());
            creator.placeholder(R.drawable.placeholder);
            creator.into(img, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
            // The inflated layout holds the image and is returned as the page key, so
            // isViewFromObject matches it and removal takes the image with it.
            ((ViewGroup) itemView).addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The container is tagged with the quote id, while the image inside keeps its position
            // tag.
            itemView.setTag(quotes.get(position).getId());
            container.addView(itemView);
            return itemView;
        }

        /**
         * A page matches by identity with the container returned from instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the container that instantiateItem added, taking the image inside it along.
            container.removeView((View) object);
        }

    }

}
