/*
 * Chooses a URL from the starting intent and loads it once, when the screen is created, into its
 * WebView.
 */
package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.promotionsdk.R;

/**
 * Shows the privacy policy named by the "privacy_url" extra, or the promotion server's one.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        String url = getIntent().getStringExtra("privacy_url");
        if (url == null) {
            // The server URL resource is used as a plain string prefix, so it must end in a slash
            // for the path to join correctly.
            url = getString(R.string.promotion_server_url) + "protocol/privacy.txt";
        }
        WebView webView = findViewById(R.id.promotion_privacy_web);
        webView.loadUrl(url);
    }
}
