/*
 * Lets the user crop the image at AppConfig.wallpaperUri and set the result as the home screen,
 * lock screen or both. The floating button opens a bottom sheet whose three options each start a
 * SetWallpaperTask with "home", "lock" or "all". The task takes the crop on the main thread before
 * it starts and applies it through WallpaperManager in the background. It then reports with a
 * toast and closes the screen on success. croppedBitmap carries the crop between those two steps,
 * so onPreExecute must set it before doInBackground reads it.
 */
package app.timon.degishmeler;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SetWallpaperActivity extends AppCompatActivity {

    ActivityHelper appHelper;
    Bitmap croppedBitmap;
    ProgressDialog progressDialog;
    BottomSheetDialog optionsSheet;
    CropImageView cropView;
    FloatingActionButton setWallpaperButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);

        appHelper = new ActivityHelper(this);
        appHelper.setupWindow(getWindow());
        appHelper.setStatusColor(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        ImageView backButton = findViewById(R.id.iv_back_crop);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backButton.setColorFilter(Color.BLACK);

        cropView = findViewById(R.id.iv_crop);

        setWallpaperButton = findViewById(R.id.button_setwallpaper);

        // Loaded asynchronously by the crop view; the crop itself is taken only when an option is
        // chosen.
        cropView.setImageUriAsync(AppConfig.wallpaperUri);

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWallpaperOptions();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showWallpaperOptions(){
        View v = getLayoutInflater().inflate(R.layout.layout_set_wall_op, null);
        optionsSheet = new BottomSheetDialog(this);
        optionsSheet.setContentView(v);
        // Clears the sheet container's default background so only the inflated layout's own
        // background is drawn.
        optionsSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        optionsSheet.show();

        TextView homeOption, lockOption, bothOption;

        // Looked up on the sheet after show(), since these views belong to its content rather than
        // to the activity layout.
        homeOption = optionsSheet.findViewById(R.id.tv_set_home);
        lockOption = optionsSheet.findViewById(R.id.tv_set_lock);
        bothOption = optionsSheet.findViewById(R.id.tv_set_all);

        homeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SetWallpaperTask().execute("home");
            }
        });

        lockOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SetWallpaperTask().execute("lock");
            }
        });

        bothOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SetWallpaperTask().execute("all");
            }
        });
    }

    /**
     * Takes the option string and returns "1" when WallpaperManager accepted the bitmap or "0"
     * when a call threw; onPostExecute turns this into a toast.
     */
    private class SetWallpaperTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                wallpaperManager.setWallpaperOffsetSteps(0,0);
                // Separate home and lock wallpapers need API 24 (N); below it every option sets
                // the single system wallpaper. On N and above the flagged calls pass a null crop
                // hint, meaning the whole bitmap, and allow backup. "all" uses the plain call,
                // which sets both screens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    switch (strings[0]){
                        case "lock":
                            wallpaperManager.setBitmap(croppedBitmap,null,true, WallpaperManager.FLAG_LOCK);
                            break;
                        case "all":
                            wallpaperManager.setBitmap(croppedBitmap);
                            break;
                        case "home":
                            wallpaperManager.setBitmap(croppedBitmap,null,true,WallpaperManager.FLAG_SYSTEM);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    wallpaperManager.setBitmap(croppedBitmap);
                }
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the sheet and the screen close; on failure both stay open so another
            // option can be tried. The progress dialog is dismissed either way.
            if (result.equals("1")) {
                Toast.makeText(SetWallpaperActivity.this,getString(R.string.wallpaper_set),Toast.LENGTH_SHORT).show();
                optionsSheet.dismiss();
                finish();
            }
            else {
                Toast.makeText(SetWallpaperActivity.this,getString(R.string.err_set_wall),Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the crop is read from the
            // view here and stored in croppedBitmap for doInBackground.
            progressDialog.show();
            croppedBitmap = cropView.getCroppedImage();
            super.onPreExecute();
        }
    }
}
