/*
 * Builds the home screen from one network request: a banner pager that turns on its own,
 * horizontal quote rows, and a vertical list of text quotes. onCreateView wires the views and
 * listeners, starts the banner timer and calls loadHomeData. Its callback appends the results to
 * the list fields and attaches adapters over those same list instances. Row taps send a position
 * and an action string to contentHelper.handleItemClick. The ListActionListener given to that
 * helper maps an action string and a position to a details screen, after copying the matching list
 * into QuoteCache. The "all" buttons stack another fragment over this one in R.id.frame_layout and
 * push a back-stack entry, so Back returns here.
 */
package app.timon.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timon.adapters.BannerPagerAdapter;
import app.timon.adapters.QuoteListAdapter;
import app.timon.adapters.QuotesTextAdapter;
import app.diary.listener.HomeCallback;
import app.diary.listener.ListActionListener;
import app.timon.degishmeler.BannerActivity;
import app.timon.degishmeler.MainActivity;
import app.timon.degishmeler.QuoteDetailsImage;
import app.timon.degishmeler.R;
import app.diary.model.BannerItem;
import app.diary.model.Quote;
import app.diary.task.HomeQuotesTask;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.QuoteCache;
import app.timon.utils.RecyclerItemClickListener;

import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {

    private LinearLayout adContainer, homeContent, latestSection, popularSection, topSection, textSection;
    private RelativeLayout bannerLayout;
    private FrameLayout emptyContainer;
    private CircularProgressBar loadingBar;

    private TextView noLatestText, noPopularText, noTopText, noTextText;

    private EnchantedViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;

    private RecyclerView latestRecycler, popularRecycler, topRecycler, textRecycler;
    private QuoteListAdapter latestAdapter, popularAdapter, topAdapter;
    private QuotesTextAdapter textAdapter;

    private AppCompatButton allTopButton, allPopularButton;

    private ArrayList<BannerItem> bannerList;
    private ArrayList<Quote> latestList, popularList, featuredList, topLikedList, textList;

    private String errorMessage;

    private LinearLayout allLatestLayout, allTextLayout;
    private ActivityHelper contentHelper;

    private FragmentManager fragmentManager;

    /** Turns the banner pages; it lives as long as the fragment's view. */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Chooses the data source by comparing the action against string resources. Callers must
        // pass exactly these strings, or the tap falls through to the final branch.
        contentHelper = new ActivityHelper(getActivity(), new ListActionListener() {
            @Override
            public void onClick(int position, String action) {
                Intent intent;

                // Each list action first fills QuoteCache with the tapped section's list and then
                // also puts that list and the position into the Intent. The cache and the extra
                // therefore hold the same items in the same order, including latestList's shuffled
                // order.
                if (action.equals(getString(R.string.latest))) {
                    QuoteCache.getInstance().getAllQuotes().clear();
                    QuoteCache.getInstance().getAllQuotes().addAll(latestList);

                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", latestList);
                } else if (action.equals(getString(R.string.popular))) {
                    QuoteCache.getInstance().getAllQuotes().clear();
                    QuoteCache.getInstance().getAllQuotes().addAll(popularList);

                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", popularList);
                } else if (action.equals(getString(R.string.topliked))) {
                    QuoteCache.getInstance().getAllQuotes().clear();
                    QuoteCache.getInstance().getAllQuotes().addAll(topLikedList);

                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", topLikedList);
                } else if (action.equals(getString(R.string.banner))) {
                    intent = new Intent(getActivity(), BannerActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", bannerList.get(position).getId());
                    intent.putExtra("name", bannerList.get(position).getName());
                    intent.putExtra("desc", bannerList.get(position).getDescription());
                } else if (action.equals(getString(R.string.share))) {
                    // Sharing indexes featuredList and returns early, so no activity is started
                    // for this action.
                    contentHelper.shareQuote("share", featuredList.get(position).getQuote(), featuredList.get(position).getImage());
                    return;
                } else {
                    // Only the featured action gets past this check. Any other unmatched action is
                    // ignored.
                    if (!action.equals(getString(R.string.featured))) return;

                    QuoteCache.getInstance().getAllQuotes().clear();
                    QuoteCache.getInstance().getAllQuotes().addAll(featuredList);

                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", featuredList);
                }
                startActivity(intent);
            }
        });

        fragmentManager = getFragmentManager();

        // The lists are created once per view and then kept. The adapters and the click listener
        // read these same instances, so they must not be reassigned elsewhere.
        bannerList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        featuredList = new ArrayList<>();
        topLikedList = new ArrayList<>();
        textList = new ArrayList<>();

        adContainer = view.findViewById(R.id.ll_adView);
        contentHelper.showBannerAd(adContainer);

        timer = new Timer();
        // The first page turn comes after 4 s, then one every 6 s. The task runs on the Timer's
        // background thread, which is why AutoScrollTask posts its work to the UI thread.
        timer.scheduleAtFixedRate(new AutoScrollTask(), 4000, 6000);

        homeContent = view.findViewById(R.id.ll_home);

        latestSection = view.findViewById(R.id.ll_home_latest);
        popularSection = view.findViewById(R.id.ll_home_pop);
        textSection = view.findViewById(R.id.ll_home_text);
        topSection = view.findViewById(R.id.ll_home_top);
        bannerLayout = view.findViewById(R.id.bannerLL);

        emptyContainer = view.findViewById(R.id.fl_empty);
        loadingBar = view.findViewById(R.id.pb_home);

        noLatestText = view.findViewById(R.id.tv_no_latest);
        noPopularText = view.findViewById(R.id.tv_no_pop);
        noTopText = view.findViewById(R.id.tv_no_top);
        noTextText = view.findViewById(R.id.tv_no_text);

        allLatestLayout = view.findViewById(R.id.button_all_latest);
        allPopularButton = view.findViewById(R.id.button_all_popular);
        allTopButton = view.findViewById(R.id.button_all_top);
        allTextLayout = view.findViewById(R.id.button_all_text);

        bannerPager = view.findViewById(R.id.viewPager_home);
        bannerPager.useAlpha();
        bannerPager.useScale();
        bannerPager.setClipToPadding(false);
        // Clipping to padding is off, so the 15-pixel side padding and the 20-pixel page margin
        // let neighbouring banners show at the edges.
        bannerPager.setPadding(15, 0, 15, 10);
        bannerPager.setPageMargin(20);

        latestRecycler = view.findViewById(R.id.rv_home_latest);
        latestRecycler.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(layoutManager);

        popularRecycler = view.findViewById(R.id.rv_home_popular);
        popularRecycler.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManagerPop = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(layoutManagerPop);

        topRecycler = view.findViewById(R.id.rv_home_top);
        topRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerTop = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topRecycler.setLayoutManager(layoutManagerTop);

        textRecycler = view.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        // This layout manager uses the default vertical orientation, so text quotes stack down the
        // screen, unlike the three horizontal rows.
        LinearLayoutManager layoutManagerText = new LinearLayoutManager(getActivity());
        textRecycler.setLayoutManager(layoutManagerText);

        final LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The error view is inflated once and kept inside emptyContainer. Its retry button simply
        // runs loadHomeData again.
        final View errView = mInflater.inflate(R.layout.layout_err_internet, null);

        emptyContainer.addView(errView);
        errView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadHomeData();
            }
        });

        latestRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemTapListener() {
            @Override
            public void onItemTap(View view, int position) {
                // The action string must match one that the ListActionListener compares against,
                // because that string is how it picks latestList.
                contentHelper.handleItemClick(position, getString(R.string.latest));
            }
        }));

        popularRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemTapListener() {
            @Override
            public void onItemTap(View view, int position) {
                contentHelper.handleItemClick(position, getString(R.string.popular));
            }
        }));

        topRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemTapListener() {
            @Override
            public void onItemTap(View view, int position) {
                contentHelper.handleItemClick(position, getString(R.string.topliked));
            }
        }));

        allLatestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment homeFragment = new CategoryFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Bundle data = new Bundle();
                // The "image" value makes CategoryFragment open on page 1.
                data.putString("from", "image");
                homeFragment.setArguments(data);

                // This hides the fragment whose index equals the back-stack entry count. With only
                // the home fragment added and no entries, that is index 0, and each later add plus
                // push moves the index along by one.
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, homeFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getToolbar().setText(getString(R.string.latest));
            }
        });

        allTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No arguments are set here, so CategoryFragment catches the null Bundle and opens
                // on page 0.
                Fragment homeFragment = new CategoryFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, homeFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getToolbar().setText(getString(R.string.latest));
            }
        });

        allTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment homeFragment = new TopLikedFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, homeFragment, getString(R.string.topliked));
                fragmentTransaction.addToBackStack(getString(R.string.topliked));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getToolbar().setText(getString(R.string.topliked));
            }
        });

        allPopularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment homeFragment = new PopularFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, homeFragment, getString(R.string.topliked));
                fragmentTransaction.addToBackStack(getString(R.string.topliked));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getToolbar().setText(getString(R.string.popular));
            }
        });

        loadHomeData();
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Latest, text and banner sections show only when their list has items. Popular and top-liked
     * are set GONE whatever their size.
     */
    private void updateSectionVisibility() {
        if (latestList.size() == 0) latestSection.setVisibility(View.GONE);
        else latestSection.setVisibility(View.VISIBLE);

        // popular and top-liked sections stay hidden
        popularList.size();
        popularSection.setVisibility(View.GONE);

        topLikedList.size();
        topSection.setVisibility(View.GONE);

        if (textList.size() == 0) textSection.setVisibility(View.GONE);
        else textSection.setVisibility(View.VISIBLE);

        if (bannerList.size() == 0) bannerLayout.setVisibility(View.GONE);
        else bannerLayout.setVisibility(View.VISIBLE);
    }

    private void loadHomeData() {
        // When offline, no request is sent and the retry view is shown instead.
        if (contentHelper.isNetworkAvailable()) {
            new HomeQuotesTask(new HomeCallback() {
                @Override
                public void onStart() {
                    emptyContainer.setVisibility(View.GONE);
                    homeContent.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String status, String msg, ArrayList<Quote> featured,
                                     ArrayList<Quote> latest, ArrayList<Quote> popular, ArrayList<Quote> topliked,
                                     ArrayList<Quote> today, ArrayList<Quote> textQuotes, ArrayList<BannerItem> banners) {
                    // getActivity() is null once the fragment is detached. In that case the result
                    // is dropped before any view or string resource is touched.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            try {
                                // Results are appended to the existing lists rather than replacing
                                // them. addAll with a null list throws, which the catch below
                                // absorbs, leaving that list and every later one unfilled.
                                bannerList.addAll(banners);
                                featuredList.addAll(featured);
                                latestList.addAll(latest);
                                popularList.addAll(popular);
                                topLikedList.addAll(topliked);
                                textList.addAll(textQuotes);

                                // The shuffle happens before the adapter and the click listener
                                // read latestList, so both see the same order. A tap at position 2
                                // therefore opens the quote shown third in the row.
                                Collections.shuffle(latestList);
                                // The labels show counts: for example, 12 latest items give "12 "
                                // followed by the quotes string.
                                noLatestText.setText(latestList.size() + " " + getString(R.string.quotes));
                                noPopularText.setText(popularList.size() + " " + getString(R.string.quotes));
                                noTopText.setText(topLikedList.size() + " " + getString(R.string.quotes));
                                noTextText.setText(textList.size() + " " + getString(R.string.quotes));

                                bannerAdapter = new BannerPagerAdapter(getActivity(), bannerList);
                                bannerPager.setAdapter(bannerAdapter);
                                if (bannerAdapter.getCount() > 1) bannerPager.setCurrentItem(0);

                                latestAdapter = new QuoteListAdapter(getActivity(), latestList);
                                latestRecycler.setAdapter(latestAdapter);
                                popularAdapter = new QuoteListAdapter(getActivity(), popularList);
                                popularRecycler.setAdapter(popularAdapter);
                                topAdapter = new QuoteListAdapter(getActivity(), topLikedList);
                                topRecycler.setAdapter(topAdapter);
                                textAdapter = new QuotesTextAdapter(getActivity(), textList);
                                textRecycler.setAdapter(textAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Status "-2" shows the server's message. Any other status besides "1"
                            // shows no message and leaves the lists as they were.
                            if (status.equals("-2")) contentHelper.showError(msg);
                        }

                        // This runs on every result, success or not, so the spinner is always
                        // swapped for the content. The sections then show or hide based on what
                        // the lists hold.
                        updateSectionVisibility();
                        homeContent.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        errorMessage = getString(R.string.err_server);
                    }
                }
            }, contentHelper.buildRequestParams("get_home",
                    0, "", "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    AppConfig.preferences.getDeviceId(), "", null)).execute();
        } else {
            getString(R.string.err_internet_not_conn);
            // The offline path shows the retry view and hides the spinner but leaves homeContent's
            // visibility unchanged.
            emptyContainer.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops AutoScrollTask before bannerPager's view goes away. A cancelled Timer
        // cannot be scheduled again, which is why onCreateView creates a new one each time.
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Moves the banner pager forward by one page per tick and wraps back to the start. Timer calls
     * it off the UI thread, so the pager is touched only inside runOnUiThread.
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            // The activity is null after the fragment detaches. Skipping the tick then avoids
            // posting to a missing activity.
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // With 3 banners the pages go 0, 1, 2 and then back to 0. With no banners,
                    // size minus one is -1, so the check fails and setCurrentItem(0) runs.
                    if (bannerPager.getCurrentItem() < bannerList.size() - 1) {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    } else {
                        bannerPager.setCurrentItem(0);
                    }
                }
            });
        }
    }
}
