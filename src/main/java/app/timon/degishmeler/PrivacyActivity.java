/*
 * Shows the privacy policy HTML held in AppConfig.appDetails inside a WebView, wrapped in a small
 * page with body styling. A back icon in the layout calls onBackPressed. When appDetails is null,
 * nothing is loaded and the view stays empty.
 */
package app.timon.degishmeler;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.timon.utils.AppConfig;

public class PrivacyActivity extends AppCompatActivity {

    WebView webView;
    androidx.appcompat.widget.Toolbar toolbar;
    AppCompatImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        toolbar = findViewById(R.id.toolbar_privacy);
        toolbar.setTitle(getString(R.string.privacy_policy));
        setSupportActionBar(toolbar);
        // The toolbar's own up arrow is off because the separate back_profile icon handles going
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        backButton = findViewById(R.id. back_profile);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        webView = findViewById(R.id.webviewPrivacy);



        webView.getSettings().setJavaScriptEnabled(true);

        if (AppConfig.appDetails!=null) {

            String mimeType = "text/html;charset=UTF-8";
            String encoding = "utf-8";
            String htmlText = AppConfig.appDetails.getPrivacyPolicy();

            // The policy text is inserted as raw markup inside the body; the style sets text
            // colour, left alignment and 10px padding.
            String text = "<html><head><style> body{color: #37474F !important;text-align:left;padding:10px}</style></head><body>";

            text = text + htmlText + "</body></html>";

            // Below Lollipop loadData is used; from Lollipop on, loadDataWithBaseURL loads the
            // same text with a fixed base URL and an empty history URL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                webView.loadData(text, mimeType, encoding);
            } else {
                webView.loadDataWithBaseURL("blarg://ignored", text, mimeType, encoding, "");
            }
        }
        
    }
}
