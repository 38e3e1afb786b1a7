/*
 * Full-screen dialog showing a SoloWebView, with support for page content going fullscreen, such
 * as video. WebChromeClient hands over a custom view, which is placed in a second container over
 * the web view and removed again by hideCustomView. The back button first leaves fullscreen, then
 * steps back in web history, and only then dismisses. The layout is inflated in the constructor
 * and attached in onCreate, so setUrl works before show.
 */
package com.valnera.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.valnera.app.dsp.R;
import com.valnera.widget.SoloWebView;

/**
 * 全屏展示网页的对话框，支持网页视频全屏播放
 */
public class WebViewDialog extends AlertDialog {

    private View mRootView;
    private FrameLayout fl_webViewContainer;
    private FrameLayout fl_customViewContainer;
    private SoloWebView mSoloWebView;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Does nothing unless a fullscreen view is showing. Clearing mCustomView sends the next back
     * press to history navigation.
     */
    private void hideCustomView() {
        if (mCustomView == null || mCustomViewCallback == null) {
            return;
        }
        fl_customViewContainer.setVisibility(View.GONE);
        mCustomView.setVisibility(View.GONE);
        fl_customViewContainer.removeView(mCustomView);
        // Tells the WebView that fullscreen has ended so the page can restore its normal layout.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
    }

    public WebViewDialog(Context context) {
        super(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.permission_webview_dialog, null);

        mRootView.findViewById(R.id.uiv_back).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCustomView != null) {
                    hideCustomView();
                } else if (mSoloWebView.canGoBack()) {
                    mSoloWebView.goBack();
                } else {
                    dismiss();
                }
            }
        });
        fl_webViewContainer = mRootView.findViewById(R.id.fl_webViewContainer);
        fl_customViewContainer = mRootView.findViewById(R.id.fl_customViewContainer);

        mSoloWebView = new SoloWebView(getContext());

        mSoloWebView.setWebChromeClient(new WebChromeClient() {

            // 播放网络视频时全屏会调用的方法，退出全屏会调用 onHideCustomView()
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (view == null) {
                    return;
                }
                // While one fullscreen view is shown, a second request is refused by reporting it
                // hidden at once.
                if (mCustomView != null && callback != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                fl_customViewContainer.setVisibility(View.VISIBLE);
                fl_customViewContainer.addView(view);
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                hideCustomView();
            }
        });
        fl_webViewContainer.addView(mSoloWebView);
        // Runs on every dismissal, whether from the back button or elsewhere, and calls
        // destroyWebView on the web view.
        setOnDismissListener(dialog -> {
            if (mSoloWebView != null) {
                mSoloWebView.destroyWebView();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            // WebView needs a hardware-accelerated window to render video.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
            // Color 0 is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Dialog windows wrap their content by default; this stretches the window to fill the
            // screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void setUrl(String url) {
        mSoloWebView.loadUrl(url);
    }
}
