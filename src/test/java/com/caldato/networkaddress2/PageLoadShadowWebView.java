/*
 * Makes loadUrl finish a page load, so code that waits on the WebViewClient's page-load callbacks
 * can run in tests.
 */
package com.caldato.networkaddress2;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads nothing: this one completes each page load, posting the client's
 * callbacks to the main looper as a real load would. Its page title is the URL.
 */
@Implements(WebView.class)
public class PageLoadShadowWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
