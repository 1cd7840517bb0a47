/*
 * Shows local image files full screen in a swipeable pager, starting at the index given by the
 * intent. A page change listener keeps currentPosition on the shown page. Share, set-as-wallpaper,
 * upload and delete buttons all act on that index. Deleting removes the file first and then the
 * path from the adapter's list. That list is the activity's own, so paths and pages stay aligned.
 */
package app.timon.degishmeler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;
import app.timon.utils.ExtendedViewPager;
import app.timon.utils.TouchImageView;

import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionDetail extends AppCompatActivity {
    /**
     * Absolute file paths from the intent; the adapter keeps a reference to this same list, so
     * removeItem shrinks both.
     */
    ArrayList<String> imagePaths;

    /**
     * Starts at the intent's "pos" value and then follows onPageSelected.
     */
    int currentPosition;
    ExtendedViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    Toolbar toolbar;
    FloatingActionButton shareButton, setAsButton, uploadButton, deleteButton;
    ActivityHelper shareHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoll_detail);
        toolbar = findViewById(R.id.toolbar_mycoll_details);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shareHelper = new ActivityHelper(this);
        shareHelper.setStatusColor(getWindow());
        shareHelper.setupWindow(getWindow());
        // The intent must carry extras with "pos" and "array"; getExtras() on an intent without
        // extras returns null.
        currentPosition = getIntent().getExtras().getInt("pos");
        imagePaths = new ArrayList<>();
        // The list from the intent replaces the empty one created just above.
        imagePaths = getIntent().getExtras().getStringArrayList("array");

        setAsButton = findViewById(R.id.button_mycoll_setas);
        shareButton = findViewById(R.id.button_mycoll_share);
        deleteButton = findViewById(R.id.button_mycoll_delete);
        uploadButton = findViewById(R.id.button_mycoll_upload);
        viewPager = findViewById(R.id.vp_mycoll);
        pagerAdapter = new ImagePagerAdapter(this, imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition, true);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the file at the tracked index; the upload button reads
                // viewPager.getCurrentItem(), which the listener keeps equal to it.
                shareHelper.shareImage(imagePaths.get(currentPosition));
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionDetail.this, UploadQuotes.class);
                intent.putExtra("image", imagePaths.get(viewPager.getCurrentItem()));
                startActivity(intent);
            }
        });

        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The wallpaper file's URI goes to SetWallpaperActivity through the static
                // AppConfig.wallpaperUri rather than an intent extra.
                AppConfig.wallpaperUri = Uri.fromFile(new File(imagePaths.get(currentPosition)));
                Intent intent = new Intent(MyCollectionDetail.this, SetWallpaperActivity.class);
                startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder
                        = new AlertDialog.Builder(MyCollectionDetail.this, R.style.AlertDialogTheme);

                builder.setMessage(getResources().getString(R.string.sure_delete));
                builder.setPositiveButton(getResources().getString(R.string.delete),
                        new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // deleteQuietly returns false instead of throwing, and only a true
                                // result removes the page, so a file that failed to delete stays
                                // in the pager.
                                if (FileUtils.deleteQuietly(new File(imagePaths.get(currentPosition)))) {
                                    pagerAdapter.removeItem(currentPosition);

                                    Toast.makeText(MyCollectionDetail.this,
                                            getResources().getString(R.string.image_deleted),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyCollectionDetail.this,
                                            getResources().getString(R.string.error_delete),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });


                builder.show();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one page per path; pages are rebuilt from the shared list whenever it changes.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ArrayList<String> paths;
        Context context;
        LayoutInflater inflater;


        ImagePagerAdapter(Context context, ArrayList<String> paths) {
            this.paths = paths;
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * When the last path is deleted, finish() is called, but removal and notifyDataSetChanged
         * still run, leaving a count of 0 while the activity closes.
         */
        void removeItem(int position) {
            if (paths.size() == 1) {
                MyCollectionDetail.this.finish();
            }
            paths.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated layout returned by instantiateItem is the page key, so comparing by
            // identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image is created in code and added to the inflated layout at full size, rather
            // than taken from the layout file.
            View layout = inflater.inflate(R.layout.layout_viewpager, container, false);
            ImageView image = new TouchImageView(container.getContext());
            // The tag stores the page index. The layout holds the image and is the key that
            // isViewFromObject matches and destroyItem removes, so the image leaves with it.
            image.setTag(position);
            RequestCreator creator = Picasso.get().load("file://" + paths.get(position));
            creator.placeholder(R.drawable.placeholder);
            creator.into(image);
            ((ViewGroup) layout).addView(image, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each
            // notifyDataSetChanged. After deleting page 2 of 5, the former page 3 is therefore
            // rebuilt at index 2.
            return POSITION_NONE;
        }

    }
}
