/*
 * Shows two pages of quote lists under two tab labels: page 0 belongs to the text tab and page 1
 * to the image tab. Swiping fires onPageSelected and tapping a label calls selectTab itself, so
 * the label colours match the page in both cases. A "from" argument of "image" opens the fragment
 * on page 1. Any other value, or no arguments at all, leaves it on page 0.
 */
package app.timon.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment extends Fragment {
    /**
     * Builds each page by creating a QuoteListFragment and handing it the page index through
     * setPage. FragmentPagerAdapter calls getItem only when the child FragmentManager has no
     * fragment for that position yet.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new QuoteListFragment().setPage(position);
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages. Index 0 pairs with the text tab and index 1 with
            // the image tab, matching selectTab and the click handlers below.
            return 2;
        }
    }

    /**
     * Holds the "from" argument and stays empty when none arrives. Only the value "image" changes
     * the starting page.
     */
    String source = "";
    ViewPager pager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;

    CircularProgressBar loadingBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        new ActivityHelper(getActivity());

        // getArguments() returns null when the fragment was created without a Bundle, as
        // HomeFragment's text-section button does. The NullPointerException is caught here, source
        // keeps "", and the pager opens on page 0.
        try {
            source = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }

        pager = view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both page fragments alive once created, so
        // swiping back does not rebuild them.
        pager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);

        loadingBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);

        // The pager starts visible and the loading and empty views start hidden; nothing else in
        // this class changes them.
        emptyLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Fires for swipes and for setCurrentItem calls that change the page, so a swipe
            // recolours the labels just as a tap does.
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The null check covers a Bundle that has no "from" key, where getString returns null
        // instead of throwing.
        if (source != null && source.equals("image"))  {
            selectTab(1);
            pager.setCurrentItem(1);
        }

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                pager.setCurrentItem(1);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                pager.setCurrentItem(0);
            }
        });

        return view;
    }

    /**
     * type 0 highlights the text tab and any other value highlights the image tab. The active
     * label gets R.color.black and the other gets R.color.black80, while both keep the bg_search
     * background.
     */
    private void selectTab(int type) {
        if (type == 0) {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.black80));

            textTab.setBackgroundResource(R.drawable.bg_search);
            imageTab.setBackgroundResource(R.drawable.bg_search);
        } else {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.black80));

            imageTab.setBackgroundResource(R.drawable.bg_search);
            textTab.setBackgroundResource(R.drawable.bg_search);
        }
    }
}
