/*
 * An activity holding one WebView created in code. The plain WebViewClient keeps link navigation
 * inside this view instead of passing it to another app.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the page given in the extra "requiredURL", following links inside
 * itself. Back goes back in its history, and closes it (RESULT_OK) at the first page.
 */
public class WebBrowser extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Set before any page loads, so every way of leaving, including back at the first page,
        // returns RESULT_OK.
        setResult(RESULT_OK);

        String url = getIntent().getStringExtra("requiredURL");
        // Without the extra, the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, so the WebView's resources are released along with the
        // activity.
        webView.destroy();
        super.onDestroy();
    }
}
