/*
 * Builds the BridgeWebView in code inside the constructor, configures it and adds it as the only
 * child filling the frame, so callers reach it through getInstance. Each title the chrome client
 * reports goes to the listener set at that moment and is dropped when none is set.
 */
package com.cytelix.piaoquanvideoplus.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 承载 H5 活动页的容器：内部放一个 JS bridge 的 BridgeWebView（getInstance），
 * 页面标题通过 WebViewListener 回调给页面。
 */
public class CommonBridgeWebView extends FrameLayout {

    public interface WebViewListener {
        void onReceivedTitle(String title);
    }

    private BridgeWebView instance;
    private WebViewListener webViewListener;

    /**
     * The shorter constructors lead to the three-argument one, so the web view exists whichever is
     * used.
     */
    public CommonBridgeWebView(Context context) {
        this(context, null);
    }

    public CommonBridgeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        instance = new BridgeWebView(context);
        WebSettings settings = instance.getSettings();
        // DOM storage lets pages use localStorage; wide viewport with overview mode lays pages out
        // by their viewport width and zooms out to fit the screen.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        instance.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webViewListener != null) {
                    webViewListener.onReceivedTitle(title);
                }
            }
        });
        addView(instance, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BridgeWebView getInstance() {
        return instance;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }
}
