/*
 * Opens the news page passed in the intent inside a full-screen WebView under an action bar with
 * an Up button.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;

/**
 * Shows one news item's page, the extra "url" from NkLInformationActivity, in a WebView as
 * NkLUsePolicyActivity shows its terms. Up closes the screen.
 */
public class NkLInformationWebActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        // A plain WebViewClient keeps links tapped inside the page loading in this WebView instead
        // of passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final String url = getIntent().getStringExtra("url");
        // Without the extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen and returns to the screen that started it, not to a declared
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
