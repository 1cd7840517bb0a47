/*
 * Searches quotes by a text query through a paged server request and shows the results either as a
 * text list or as a three-column image grid, chosen from the intent's "pos" extra. loadQuotes
 * builds the request for the current query and page and cancels any request still running. Its
 * callbacks append the quotes, insert null ad slots, advance the page and create or refresh the
 * adapter. Scrolling to the end of either list asks for the next page after a short delay, while
 * typing restarts from page 1. The refreshing, endReached and page fields are shared by all these
 * paths.
 */
package app.timon.degishmeler;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timon.adapters.ImageQuotesAdapter;
import app.timon.adapters.TextQuotesAdapter;
import app.diary.model.Quote;
import okhttp3.RequestBody;
import app.diary.listener.DetailsListener;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.EndlessScrollListener;

import app.diary.task.QuoteListTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Screen for one search: the query starts as the intent's "search" extra and is replaced by
 * whatever is typed into the search box.
 */
public class SearchQuotes extends AppCompatActivity {
    String query;
    Toolbar toolbar;
    TextView searchTitle;
    RecyclerView textList, imageList;
    SearchView searchView;
    CircularProgressBar progressBar;
    AppCompatImageView backButton, searchBarButton;
    AppCompatButton emptyTryButton;
    LinearLayout emptyLayout;
    TextView emptyText;
    TextQuotesAdapter textAdapter;
    ImageQuotesAdapter imageAdapter;
    ActivityHelper appHelper;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    /**
     * refreshing is true while extra pages are being appended. The start callback then keeps the
     * current items, and refreshAdapter only notifies the existing adapter. endReached is set by
     * an empty page and stops further load-more requests until a query change resets it.
     */
    Boolean refreshing = false, endReached = false;
    /**
     * 1 selects image quotes and the grid; any other value selects text quotes and the linear
     * list. It is set only from the intent, so one screen never switches between the two.
     */
    int mode = 0;
    /**
     * Next page to request, starting at 1. Only a non-empty result advances it, so a failed or
     * empty reply leaves the same page to be asked for again.
     */
    int page = 1;
    boolean searchVisible = false;
    private NativeAdsManager nativeAdsManager;
    /**
     * allQuotes holds only the quotes received, while quotes holds them plus null entries where
     * ads go. Example with an ad interval of 5: quotes reads q1..q5, null, q6..q10 while allQuotes
     * has ten entries.
     */
    ArrayList<Quote> quotes, allQuotes;
    /** Runs the delayed load-more calls, so a new query can drop the one still waiting. */
    Handler loadMoreHandler = new Handler();
    /** The request in flight; a new one cancels it, so its reply never reaches the lists. */
    QuoteListTask searchQuotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // A missing "pos" extra gives mode 0, which means text quotes.
        query = getIntent().getStringExtra("search");
        mode = getIntent().getIntExtra("pos",0);
        toolbar = findViewById(R.id.tb_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appHelper = new ActivityHelper(SearchQuotes.this);
        appHelper.setStatusColor(getWindow());
        appHelper.setupWindow(getWindow());

        quotes = new ArrayList<Quote>();
        allQuotes = new ArrayList<Quote>();

        searchTitle = findViewById(R.id.search_title);
        searchTitle.setText(query);

        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.pb_search);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        emptyTryButton = findViewById(R.id.btn_empty_try);

        imageList = findViewById(R.id.rv_search_image);
        imageList.setHasFixedSize(true);

        textList = findViewById(R.id.rv_search_text);
        textList.setHasFixedSize(true);

        LinearLayout adContainerLayout = findViewById(R.id.ll_adView);
        appHelper.showBannerAd(adContainerLayout);

        // Three columns; the span lookup below widens ad and footer rows to the full width.
        gridLayoutManager = new GridLayoutManager(SearchQuotes.this,3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows (a view type of 1000 or above) and the loading footer span all 3
                // columns; every quote takes one cell.
                boolean showAd = imageAdapter.getItemViewType(position) >= 1000 || imageAdapter.isFooter(position);
                return showAd ? gridLayoutManager.getSpanCount(): 1;
            }
        });

        imageList.setLayoutManager(gridLayoutManager);
        // The listener's own page argument is not used; loadQuotes reads the field page instead.
        // The delayed call goes through loadMoreHandler so that a query change can drop it.
        // Setting refreshing first makes the reply append to the list instead of replacing it.
        imageList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager){
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached){
                    loadMoreHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadQuotes();
                        }
                    },500);
                }
                else {
                    // After the last page, further scroll events only keep the loading footer
                    // hidden.
                    imageAdapter.hideLoadingFooter();
                }
            }
        });

        searchView = findViewById(R.id.search_now);
        searchView.setOnQueryTextListener(searchListener);

        searchBarButton = findViewById(R.id.search_bar);
        searchBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the search box and swaps the icon between search and cancel; hiding the
                // box leaves the query and the results as they are.
                if (searchVisible){
                    searchView.setVisibility(View.GONE);
                    searchBarButton.setImageResource(R.drawable.ic_search);
                    searchVisible = false;
                }
                else {
                    searchView.setVisibility(View.VISIBLE);
                    searchBarButton.setImageResource(R.drawable.ic_cancel);
                    searchVisible = true;
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(SearchQuotes.this);
        textList.setLayoutManager(linearLayoutManager);
        // Same paging rule as the image grid, applied to the text list.
        textList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager){
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached){
                    loadMoreHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadQuotes();
                        }
                    },500);
                }
                else {
                    textAdapter.hideLoadingFooter();
                }
            }
        });

        // Retry keeps the current page and refreshing values, so it asks for the same page again.
        emptyTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });
        // First load for the intent's query; refreshing is still false, so the lists start empty.
        loadQuotes();
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Submitting is consumed and does nothing more, since every text change has already
            // started a search.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Every text change starts a fresh search from page 1, so each keystroke sends a
            // request. A load-more still waiting for its delay is dropped.
            loadMoreHandler.removeCallbacksAndMessages(null);
            SearchQuotes.this.query = query;
            refreshing = false;
            endReached = false;
            page = 1;
            loadQuotes();
            return false;
        }
    };

    /*
    Check if any quote are found and show appropriate view
     */
    private void showEmptyState(Boolean result, String message){
        // quotes also holds ad slots, but a slot is only ever added after a quote, so a non-empty
        // list has at least one quote. With result false the message replaces the lists even if
        // earlier pages were on screen.
        if (result && quotes.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            if (mode == 1)
                imageList.setVisibility(View.VISIBLE);
            else
                textList.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            imageList.setVisibility(View.GONE);
            textList.setVisibility(View.GONE);
        }
    }

    /**
     * Requests five native ads from the network named in AppConfig and hands them to the adapter
     * for the current mode. refreshAdapter calls this only when it builds a new adapter, so each
     * fresh search asks again. Load failures are ignored and the list simply has no ads.
     */
    private void loadAds() {
        if (AppConfig.adsEnabled){
            if (AppConfig.adNetwork.equals("admob")){
                AdLoader.Builder builder = new AdLoader.Builder(this,AppConfig.adPlacementId);

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            if (mode == 1){
                                // Goes to the adapter created just before this load; any exception
                                // is only printed.
                                imageAdapter.addNativeAd(unifiedNativeAd);
                            }
                            else {
                                textAdapter.addNativeAd(unifiedNativeAd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {

                    }
                };

                builder.withAdListener(adListener).build()
                        .loadAds(new AdRequest.Builder().build(), 5);
            }
            else {
                // Otherwise the com.facebook.ads manager loads five ads, and the whole manager is
                // passed to the adapter once they arrive.
                nativeAdsManager = new NativeAdsManager(this,AppConfig.adPlacementId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (mode == 1)
                            imageAdapter.setNativeAdsManager(nativeAdsManager);
                        else
                            textAdapter.setNativeAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    private void loadQuotes(){
        // Without a network nothing is sent and the empty view shows the connection error; page
        // and the flags are left unchanged.
        if (appHelper.isNetworkAvailable()) {
            RequestBody apiResponse;
            // Both actions send the page, the query in the fourth position and the search language
            // code. Only the action name differs by mode.
            if (mode == 1){
                apiResponse = appHelper.buildRequestParams("search_image_quotes", page, "", query, "", "", "", "", "", "", "", "",
                        "", "", "", AppConfig.searchLanguage.getCode(),"",null);
            }
            else {
                apiResponse = appHelper.buildRequestParams("search_text_quotes", page, "", query, "", "", "", "", "", "", "", "",
                        "", "", "", AppConfig.searchLanguage.getCode(), "", null);
            }

            // Done before the new task is created, so the field always refers to the newest
            // request.
            if (searchQuotes != null) searchQuotes.cancel(true);
            searchQuotes = new QuoteListTask(new DetailsListener() {
                @Override
                public void onStart() {
                    // Only a fresh search clears both lists and hides everything but the progress
                    // bar; a load-more keeps what is shown.
                    if (refreshing == false) {
                        quotes.clear();
                        allQuotes.clear();
                        textList.setVisibility(View.GONE);
                        imageList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String resultId, String resultMessage, ArrayList<Quote> quoteData, int totalSize) {
                    // A resultId of "-2" shows the server's message alone, and "-1" shows it
                    // together with the unauthorised-access string. Neither changes the lists or
                    // the page.
                    if (result.equals("1")) {
                        if (resultId.equals("-1") || resultId.equals("-2")) {
                            if (resultId.equals("-2")){
                                appHelper.showError(resultMessage);
                            }
                            else {
                                appHelper.showError(getString(R.string.error_unauth_access),
                                        resultMessage);
                            }
                        }
                        else {
                            // An empty page ends paging, so later scroll events only keep the
                            // loading footer hidden. The page number is not advanced.
                            if (quoteData.size() == 0) {
                                endReached = true;
                                // Guarded because no adapter exists yet when the very first page
                                // comes back empty; any exception is only printed.
                                try {
                                    if (mode == 1)
                                        imageAdapter.hideLoadingFooter();
                                    else
                                        textAdapter.hideLoadingFooter();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                // Passing true keeps earlier pages visible; only a list that is
                                // still empty turns into the no-quotes message.
                                showEmptyState(true, getString(R.string.err_no_quotes_found));
                            } else {
                                allQuotes.addAll(quoteData);
                                int quoteIndex, runCount = 0;
                                for (int i = 0; i < quoteData.size(); i++) {
                                    quotes.add(quoteData.get(i));

                                    if (AppConfig.adsEnabled) {

                                        // a null entry marks an ad slot after every adInterval quotes
                                        quoteIndex = quotes.lastIndexOf(null);
                                        // runCount is the number of quotes since the last slot, or
                                        // since the start when there is none. Example: with a slot
                                        // at index 5 and quotes now of size 9, runCount is 9 - 6 =
                                        // 3.
                                        runCount = quotes.size() - (quoteIndex + 1);

                                        // No slot follows the very last quote of the whole result,
                                        // that is the final item of a page once allQuotes has
                                        // reached totalSize. Example with interval 5 and 10
                                        // results in total: a slot follows q5 but not q10. The
                                        // count carries across pages, since lastIndexOf looks back
                                        // into earlier pages.
                                        if ((runCount % AppConfig.adInterval) == 0
                                                && (!(quoteData.size() - 1 == i && allQuotes.size() == totalSize))) {
                                            quotes.add(null);
                                        }
                                    }
                                }
                                // Advanced only here, after a non-empty page.
                                page += 1;
                                refreshAdapter();
                            }
                        }
                    } else {
                        // Any other result is shown as a server error in the empty view, which
                        // hides the lists even during a load-more.
                        showEmptyState(false, getString(R.string.err_server));
                    }
                    // Hidden for every reply; on the error-id branch the lists stay as they were.
                    progressBar.setVisibility(View.GONE);
                }
            },apiResponse);
            searchQuotes.execute();
        } else {
            showEmptyState(false,getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh search passes quotes and allQuotes to a new adapter and then asks for ads. A
     * load-more only calls notifyDataSetChanged on the current adapter. The final call makes the
     * list for the current mode visible, since quotes is non-empty at this point.
     */
    private void refreshAdapter() {
        if (refreshing == false) {
            if (mode == 1) {
                imageAdapter = new ImageQuotesAdapter(SearchQuotes.this, false, quotes, allQuotes);
                imageList.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(SearchQuotes.this, false, quotes, allQuotes);
                textList.setAdapter(textAdapter);
            }

            loadAds();
        }
        else {
            if (mode == 1)
                imageAdapter.notifyDataSetChanged();
            else
                textAdapter.notifyDataSetChanged();
        }
        showEmptyState(true,getString(R.string.err_no_quotes_found));
    }
}
