/*
 * Shows the quotes of one category and pages through them from the server as the user scrolls,
 * either as a three-column image grid or as a text list depending on the "pos" extra. Each
 * loadQuotes call sends the current page. Its callback appends the results to loadedQuotes, which
 * holds real quotes only, and to quotes, which also holds null ad slots, and then hands both lists
 * to an adapter. The first successful page builds the adapter and requests native ads. Later
 * pages, flagged by isLoadingMore from the scroll listener, only refresh that adapter, and
 * noMoreQuotes stops paging once the server returns an empty page.
 */
package app.timon.degishmeler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.EndlessScrollListener;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import app.timon.adapters.ImageQuotesAdapter;
import app.timon.adapters.TextQuotesAdapter;
import app.diary.listener.DetailsListener;
import app.diary.model.Quote;
import app.diary.task.QuoteListTask;

import java.util.ArrayList;

public class QuotesByCategory extends AppCompatActivity {

    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    ActivityHelper appHelper;
    String categoryId, categoryName;
    int quoteType;
    /**
     * quotes is what the adapter displays, with null entries standing for ad slots. loadedQuotes
     * holds only real quotes, so its size can be compared with the server's total count.
     */
    ArrayList<Quote> quotes, loadedQuotes;
    LinearLayout emptyLayout;
    TextView emptyText, categoryNameText;
    AppCompatButton retryButton;
    TextQuotesAdapter textQuotesAdapter;
    ImageQuotesAdapter imageQuotesAdapter;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    
    /**
     * isLoadingMore is set only by the scroll listener, and setupAdapter reads it to choose
     * between building a new adapter and refreshing the current one.
     */
    Boolean isLoadingMore = false, noMoreQuotes = false;
    /**
     * Server page number, starting at 1 and advanced only after a page that returned items, so a
     * failed or retried request asks for the same page again.
     */
    int page = 1;

    AppCompatImageView backButton;
    Toolbar toolbar;
    private NativeAdsManager adsManager;

    /**
     * The list is shown only when the call succeeded and quotes holds at least one entry;
     * otherwise the message s is shown in the empty layout. When called with true after an empty
     * later page, it keeps the list visible because quotes is no longer empty.
     */
    private void updateEmptyState(Boolean isSuccess, String s) {
        if (isSuccess && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setText(s);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Must run after setupAdapter has created the adapter for the current type, because both load
     * callbacks hand the ads straight to that adapter. Both branches request 5 ads, and their
     * failure callbacks do nothing.
     */
    private void loadAds() {
        if (!AppConfig.adsEnabled) return;

        if (AppConfig.adNetwork.equals("admob")) {
            AdLoader.Builder adLoaderBuilder =
                    new AdLoader.Builder(QuotesByCategory.this, AppConfig.adPlacementId);

            // Each ad arrives on its own and is passed to the adapter for the current type; an
            // exception there is only printed.
            adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    try {
                        if (quoteType == 1) {
                            imageQuotesAdapter.addNativeAd(nativeAd);
                        } else {
                            textQuotesAdapter.addNativeAd(nativeAd);
                        }
                    } catch (Exception e2) { e2.printStackTrace(); }
                }
            });

            adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) { }
            });

            adLoaderBuilder.build().loadAds(new AdRequest.Builder().build(), 5);

        } else { // Facebook Audience Network (default)
            // NativeAdsManager loads the whole batch, and once it has loaded, the manager itself
            // is handed to the adapter rather than individual ads.
            adsManager = new NativeAdsManager(QuotesByCategory.this, AppConfig.adPlacementId, 5);
            adsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    if (quoteType == 1) {
                        imageQuotesAdapter.setNativeAdsManager(adsManager);
                    } else {
                        textQuotesAdapter.setNativeAdsManager(adsManager);
                    }
                }

                @Override
                public void onAdError(AdError adError) { }
            });
            adsManager.loadAds();
        }
    }

    /**
     * With no network connection, the empty layout shows the internet error and nothing is
     * requested. The request puts the action name, page, categoryId and the current user's id in
     * fixed positions of buildRequestParams, so AppConfig.currentUser must be set before this
     * screen opens.
     */
    private void loadQuotes() {
        if (appHelper.isNetworkAvailable()) {
            RequestBody inputs;
            if (quoteType == 1) { // image quotes
                inputs = appHelper.buildRequestParams("get_image_quotes_cat_id", page, "", "", "", categoryId, "", "", "", "", "", "", "", "","", AppConfig.currentUser.getUserId(), "",null);
            } else { // text quotes
                inputs = appHelper.buildRequestParams("get_text_quotes_cat_id", page, "", "", "", categoryId, "", "", "", "", "", "", "", "","", AppConfig.currentUser.getUserId(), "",null);
            }

            QuoteListTask quoteListTask = new QuoteListTask(new DetailsListener() {
                @Override
                public void onResult(String success, String errCode, String msg,
                                               ArrayList<Quote> items, int totalQuotes) {
                    // errCode -2 shows msg alone and -1 shows it under the unauthorized-access
                    // title; neither changes the lists or the page.
                    if (success.equals("1")) {
                        if (errCode.equals("-1") || errCode.equals("-2")) {
                            if (errCode.equals("-2")) {
                                appHelper.showError(msg);
                            } else {
                                appHelper.showError(getString(R.string.error_unauth_access), msg);
                            }
                        } else {
                            if (items.size() != 0) {
                                loadedQuotes.addAll(items);
                                for (int i = 0; i < items.size(); i++) {
                                    quotes.add(items.get(i));
                                    // a null entry marks an ad slot after every adInterval quotes, but not after the very last quote
                                    if (AppConfig.adsEnabled) {
                                        // Worked case with adInterval 5: after the fifth quote,
                                        // quotes has size 5 and no null, so 5 - 0 = 5 leaves
                                        // remainder 0 and a null goes at index 5. After the tenth
                                        // quote the size is 11 and lastIndex is 5, so 11 - 6 = 5
                                        // adds the next null. adInterval must be non-zero because
                                        // it is the divisor.
                                        int lastIndex = quotes.lastIndexOf(null);
                                        if (((quotes.size() - (lastIndex + 1)) % AppConfig.adInterval) == 0) {
                                            // loadedQuotes.size() == totalQuotes holds only once
                                            // every quote has arrived, so the slot is skipped only
                                            // for the last item of that final page.
                                            if (!((items.size() - 1 == i) && (loadedQuotes.size() == totalQuotes))) {
                                                quotes.add(null);
                                            }
                                        }
                                    }
                                }
                                page++;
                                setupAdapter();
                            } else {
                                // An empty page ends paging. On the first page no adapter exists
                                // yet, because only setupAdapter creates one, so the footer call
                                // is wrapped and its exception is only printed.
                                noMoreQuotes = true;
                                try {
                                    if (quoteType == 1) {
                                        imageQuotesAdapter.hideLoadingFooter();
                                    } else {
                                        textQuotesAdapter.hideLoadingFooter();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                updateEmptyState(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else {
                        updateEmptyState(false, getString(R.string.err_server));
                    }
                    // The spinner is hidden on every result path, including both errCode branches.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // The spinner replaces the list only while nothing is shown yet, so later
                    // pages load while the existing rows stay visible.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, inputs);

            quoteListTask.execute();

        } else {
            updateEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter is built over the shared lists only while isLoadingMore is false, and ads are
     * requested only then. Once paging has begun, the same list objects are refreshed with
     * notifyDataSetChanged.
     */
    private void setupAdapter() {
        if (!isLoadingMore) {
            if (quoteType == 1) {
                imageQuotesAdapter = new ImageQuotesAdapter(QuotesByCategory.this, false, quotes, loadedQuotes);
                recyclerView.setAdapter(imageQuotesAdapter);
            } else {
                textQuotesAdapter = new TextQuotesAdapter(QuotesByCategory.this, false, quotes, loadedQuotes);
                recyclerView.setAdapter(textQuotesAdapter);
            }
            loadAds();
        } else {
            if (quoteType == 1) {
                imageQuotesAdapter.notifyDataSetChanged();
            } else {
                textQuotesAdapter.notifyDataSetChanged();
            }
        }
        updateEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    @Override
    public void onBackPressed() {
        // return to MainActivity when flagged to do so
        if (AppConfig.exitFlag) {
            // Clearing the flag means a later back press here takes the normal path.
            AppConfig.exitFlag = false;
            AppConfig.returnPage = "0";
            Intent back = new Intent(this, MainActivity.class);
            startActivity(back);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_cat);

        // getExtras() must be non-null, so the launching intent has to carry extras. A pos of 1
        // selects image quotes; any other value, including a missing key read as 0, selects text
        // quotes.
        quoteType = getIntent().getExtras().getInt("pos");
        categoryId = getIntent().getExtras().getString("cid");
        categoryName = getIntent().getExtras().getString("cname");
        if (categoryName == null) categoryName = "";
        toolbar = findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        appHelper = new ActivityHelper(QuotesByCategory.this);
        appHelper.setupWindow(getWindow());
        appHelper.setupWindow(getWindow());
        quotes = new ArrayList<>();
        loadedQuotes = new ArrayList<>();

        progressBar = findViewById(R.id.pb_quote_by_cat);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.btn_empty_try);

        recyclerView = findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);
        categoryNameText = findViewById(R.id.cat_name);
        categoryNameText.setText(categoryName);

        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout adView = findViewById(R.id.ll_adView);
        appHelper.showBannerAd(adView);

        if (quoteType == 1) { // image quotes
            gridLayoutManager = new GridLayoutManager(QuotesByCategory.this, 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Grid cells with a view type below 1000 that are not the footer take one of
                    // the three columns. Everything else takes gridLayoutManager.getSpanCount() spans.
                    return imageQuotesAdapter.getItemViewType(i) < 1000 && !imageQuotesAdapter.isFooter(i) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // When EndlessScrollListener calls onLoadMore, a Handler on this thread's looper waits
            // 500 ms, then sets isLoadingMore and requests the next page. Once noMoreQuotes is
            // set, further calls only hide the loading footer.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!noMoreQuotes) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        imageQuotesAdapter.hideLoadingFooter();
                    }
                }
            });
        } else { // text quotes
            linearLayoutManager = new LinearLayoutManager(QuotesByCategory.this);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Same paging rule as the grid: a delayed load while pages remain, and the footer is
            // hidden after the last page.
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!noMoreQuotes) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textQuotesAdapter.hideLoadingFooter();
                    }
                }
            });
        }

        // Retry asks for the same page number, since page advances only after a successful
        // non-empty page.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });
        // First load; quotes is still empty here, so onStart shows the spinner.
        loadQuotes();
    }

    @Override
    public void onDestroy() {
        // Only the adapter for the current type is released, and only if a page ever created it.
        // Any type other than 1 shows text quotes.
        if (quoteType == 1 && imageQuotesAdapter != null) {
            imageQuotesAdapter.release();
        } else if (quoteType != 1 && textQuotesAdapter != null) {
            textQuotesAdapter.release();
        }
        super.onDestroy();
    }
}
