package com.prinetro.fire233.sdk.browser.x5webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.plugin.GameExposedJsApi;
import com.prinetro.fire233.sdk.plugin.core.GameBridge;
import com.prinetro.fire233.sdk.util.ImageCacheLoader;
import com.prinetro.fire233.sdk.util.JavaScriptCacheLoader;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

/**
 * GameWebView on the X5 core. Images and scripts that assets res/resource.xml lists are served
 * from assets; everything else goes to the network.
 */
public class GameX5WebView extends GameWebView {

    /** The name the page calls the native side by. */
    private static final String JS_API_NAME = "GameExposedJsApi";

    private final WebView mWebView;

    public GameX5WebView(GameInterface gameInterface, boolean showTitle) {
        super(gameInterface);
        mWebView = new WebView(gameInterface.getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                GameX5WebView.this.onPageStarted(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse cached = loadFromAssets(request);
                return cached != null ? cached : super.shouldInterceptRequest(view, request);
            }
        });
        initContentView(showTitle);
    }

    private WebResourceResponse loadFromAssets(WebResourceRequest request) {
        Uri url = request.getUrl();
        String localPath = null;
        String mimeType = null;
        ImageCacheLoader images = ImageCacheLoader.getInstance(mInterface.getActivity());
        JavaScriptCacheLoader scripts = JavaScriptCacheLoader.getInstance(mInterface.getActivity());
        if (images.shouldLoadFromCache(request)) {
            localPath = images.getImageCacheItem(url).imageLocalPath;
            mimeType = url.toString().endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (scripts.shouldLoadFromCache(request)) {
            localPath = scripts.getJSCacheItem(url).jsLocalPath;
            mimeType = "application/javascript";
        }
        if (localPath == null) {
            return null;
        }
        try {
            return new WebResourceResponse(mimeType, "utf-8",
                    scripts.new JSDownloader(mInterface.getActivity()).getStream(localPath, null));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected View getEngineView() {
        return mWebView;
    }

    @Override
    protected void exposeJsApi(GameBridge bridge) {
        mWebView.addJavascriptInterface(new GameExposedJsApi(bridge), JS_API_NAME);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void onReload() {
        mWebView.reload();
    }

    @Override
    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    @Override
    protected void resumeEngine() {
        mWebView.onResume();
    }

    @Override
    protected void pauseEngine() {
        mWebView.onPause();
    }

    @Override
    protected void destroyEngine() {
        mWebView.destroy();
    }
}
