package com.prinetro.fire233.sdk.browser.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinetro.fire233.sdk.R;
import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.plugin.core.GameBridge;
import com.prinetro.fire233.sdk.plugin.core.GamePluginEntry;
import com.prinetro.fire233.sdk.plugin.core.GamePluginManager;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.core.NativeToJsMessageQueue;

import java.util.List;

/**
 * The game page of an activity: a browser core's view under a navigation bar, the plugins that
 * serve the page, and the bridge and message queue between them. Each core subclasses it.
 */
public abstract class GameWebView {

    public GamePluginManager mPluginManager;
    protected GameInterface mInterface;
    protected GameBridge mBridge;
    private LinearLayout mMainContentView;
    private View mTitleBar;
    private TextView mTitleUrl;

    protected GameWebView(GameInterface gameInterface) {
        mInterface = gameInterface;
    }

    /** The browser core's own view. */
    protected abstract View getEngineView();

    /** Lets the page call the bridge through GameExposedJsApi. */
    protected abstract void exposeJsApi(GameBridge bridge);

    public abstract void loadUrl(String url);

    public abstract void onReload();

    public abstract void goBack();

    public abstract void clearCache(boolean includeDiskFiles);

    protected abstract void resumeEngine();

    protected abstract void pauseEngine();

    protected abstract void destroyEngine();

    /**
     * Builds the navigation bar over the engine view; the bar shows only when showTitle is set.
     */
    protected void initContentView(boolean showTitle) {
        mMainContentView = new LinearLayout(mInterface.getActivity());
        mMainContentView.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = LayoutInflater.from(mInterface.getActivity()).inflate(R.layout.title_bar_nav, mMainContentView, false);
        mTitleUrl = (TextView) mTitleBar.findViewById(R.id.url);
        mTitleBar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTitleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mMainContentView.addView(mTitleBar);
        mMainContentView.addView(getEngineView(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void initPlugins(GameInterface gameInterface, List<GamePluginEntry> pluginEntries) {
        mPluginManager = new GamePluginManager(this, gameInterface, pluginEntries);
        mBridge = new GameBridge(mPluginManager, new NativeToJsMessageQueue(gameInterface, this));
        exposeJsApi(mBridge);
    }

    /**
     * A new page is starting: messages queued for the old one are dropped and the plugins forget
     * its page settings.
     */
    protected void onPageStarted(String url) {
        mBridge.reset(url);
        mTitleUrl.setText(url);
        postMessage("cleanPageInfo", null);
    }

    public LinearLayout getMainContentView() {
        return mMainContentView;
    }

    public boolean isTitleShowing() {
        return mTitleBar.getVisibility() == View.VISIBLE;
    }

    public void showTitleBar() {
        mTitleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        mTitleBar.setVisibility(View.GONE);
    }

    public Object postMessage(String id, Object data) {
        return mPluginManager.postMessage(id, data);
    }

    public Object onPostResult(String action, GamePluginResult pluginResult) {
        return mPluginManager.onPostResult(action, pluginResult);
    }

    /**
     * Queues the result for the page as a call of callbackName.
     */
    public void sendPluginResult(GamePluginResult pluginResult, String callbackName, String callbackId) {
        mBridge.getMessageQueue().addPluginResult(pluginResult, callbackName, callbackId);
    }

    public void resume() {
        resumeEngine();
        mPluginManager.onResume(false);
    }

    public void pause() {
        mPluginManager.onPause(false);
        pauseEngine();
    }

    public void destroy() {
        mPluginManager.onDestroy();
        destroyEngine();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mPluginManager.onActivityResult(requestCode, resultCode, intent);
    }

    public void onNewIntent(Intent intent) {
        mPluginManager.onNewIntent(intent);
    }
}
