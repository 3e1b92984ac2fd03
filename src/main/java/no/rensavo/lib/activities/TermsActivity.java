/*
 * Shows the terms page that ships as an HTML file in the app's assets, loaded into a WebView.
 */
package no.rensavo.lib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import co.splashmusic.R;

public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        WebView web_view = (WebView) findViewById(R.id.webView);
        String url = "file:///android_asset/splash_terms.html";
        web_view.loadUrl(url);
    }
}
