/*
 * Shows a full-screen WebView with JavaScript enabled, loading the URL passed in the "RedirectUrl"
 * extra, and closes itself as soon as the page tries to navigate to a URL that starts with the
 * streaming prefix. Callers build the intent with getLaunchIntent so that the extra key matches
 * the one onCreate reads.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    public static Intent getLaunchIntent(final Context context, final String redirectUrl){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("RedirectUrl", redirectUrl);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error only shows its description as a short toast; the activity stays
                // open.
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("redirection", url);
                // Returning true stops the WebView from loading the URL, and the activity finishes
                // instead; any other URL goes to the default handling.
                if(url != null && url.startsWith("https://streaming.example")) {
                    WebViewActivity.this.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("RedirectUrl"));
    }
}
