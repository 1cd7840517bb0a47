/*
 * Hosts two upload pages in a ViewPager, text at index 0 and image at index 1, with two TextView
 * tabs kept in step with the current page. Tab clicks set the page and restyle the tabs directly,
 * while swipes restyle them through the page-change listener. An optional image path from the
 * launching intent is held in imagePath and handed to the image page when the adapter builds it.
 */
package app.timon.degishmeler;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.timon.utils.ActivityHelper;

import androidx.core.content.ContextCompat;

import app.diary.screens.ImageUploadFragment;
import app.diary.screens.TextUploadFragment;

public class UploadQuotes extends AppCompatActivity {

    Toolbar toolbar;
    TextView imageTab;
    TextView textTab;
    ViewPager viewPager;
    UploadPagerAdapter pagerAdapter;
    AppCompatImageView backButton;
    ActivityHelper windowStyler;
    /**
     * Read from the launching intent's "image" extra; getItem passes it to the image page, so it
     * needs to be set before that page is built.
     */
    private String imagePath;


    /**
     * Index 0 highlights the text tab and any other index highlights the image tab by giving the
     * selected tab black text and the other black80. Both tabs get the same background either way.
     */
    private void selectTab(int index) {
        if (index == 0) {
            textTab.setTextColor(ContextCompat.getColor(UploadQuotes.this, R.color.black));
            imageTab.setTextColor(ContextCompat.getColor(UploadQuotes.this, R.color.black80));

            textTab.setBackgroundResource(R.drawable.bg_search);
            imageTab.setBackgroundResource(R.drawable.bg_search);

        } else {

            imageTab.setTextColor(ContextCompat.getColor(UploadQuotes.this, R.color.black));
            textTab.setTextColor(ContextCompat.getColor(UploadQuotes.this, R.color.black80));

            imageTab.setBackgroundResource(R.drawable.bg_search);
            textTab.setBackgroundResource(R.drawable.bg_search);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_quotes);

        toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getResources().getString(R.string.upload));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        windowStyler = new ActivityHelper(this);
        windowStyler.setupWindow(getWindow());
        windowStyler.setStatusColor(getWindow());
        viewPager = findViewById(R.id.viewpager_uploads);
        imageTab = findViewById(R.id.tv_tab_image);
        textTab = findViewById(R.id.tv_tab_text);
        backButton = findViewById(R.id.back_profile);
        backButton.setOnClickListener(view -> onBackPressed());
        pagerAdapter = new UploadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Syncs the tabs when the user swipes between pages; only onPageSelected does any work.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Both calls are made because selectTab restyles the tabs, and setCurrentItem turns the
        // page and also triggers onPageSelected, which restyles them again to the same result.
        imageTab.setOnClickListener(view -> {
            selectTab(1);
            viewPager.setCurrentItem(1);
        });
        textTab.setOnClickListener(view -> {
            selectTab(0);
            viewPager.setCurrentItem(0);
        });
        try {
            imagePath = getIntent().getStringExtra("image");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class UploadPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter builds pages through getItem and keeps the saved state of
         * pages it destroys, so each call must return a new fragment.
         */
        UploadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // Position 1 builds the image page with the current imagePath; position 0 and any
            // other position build the text page.
            switch (i) {
                case 0:
                    fragment = new TextUploadFragment().create();
                    break;
                case 1:
                    fragment = new ImageUploadFragment().withImage(imagePath);
                    break;
                default:
                    fragment = new TextUploadFragment().create();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, so the pager only ever asks for positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same mapping as getItem: 0 is text, 1 is image, and anything else
            // falls back to text.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.text);
                case 1:
                    return getResources().getString(R.string.image);
                default:
                    return getResources().getString(R.string.text);
            }
        }
    }
}
