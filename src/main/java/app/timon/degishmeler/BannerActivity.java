/*
 * Shows one banner's name and description from the intent extras. It then hands the list of that
 * banner's quotes to a QuoteListLoader, which asks for each page through request.
 */
package app.timon.degishmeler;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.timon.screens.QuoteListLoader;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;

import okhttp3.RequestBody;

/**
 * One home banner: its name, description and image quotes ("type", "id", "name", "desc").
 */
public class BannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        setSupportActionBar(findViewById(R.id.toolbar_banner));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActivityHelper helper = new ActivityHelper(this);
        helper.setStatusColor(getWindow());
        findViewById(R.id.back_profile).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tv_banner_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_banner_desc)).setText(getIntent().getStringExtra("desc"));

        // The loader works on this activity's decor view; the anonymous subclass only supplies the
        // request for each page.
        new QuoteListLoader(this, getWindow().getDecorView(), 1, false) {
            @Override
            protected RequestBody request(int page) {
                // Every page sends the banner id from the "id" extra and the current user's id,
                // with the page number supplied by the loader.
                return helper.buildRequestParams("get_banner_quotes", page, getIntent().getStringExtra("id"), "", "", "",
                        "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getUserId(), "", null);
            }
        }.load();
    }
}
