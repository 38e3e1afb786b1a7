package com.valnera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that opens links inside itself (so Back can step through the pages) and can be
 * released in one call when its dialog closes.
 */
public class SoloWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SoloWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Stops loading, detaches from its parent and destroys the view; it must not be used after.
     */
    public void destroyWebView() {
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
