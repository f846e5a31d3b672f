package com.prinetro.fire233.sdk.browser.x5webview;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.browser.base.GameWebView;

/**
 * Builds GameWebViews on the X5 core.
 */
public class GameX5ViewFactory extends GameBaseFactory {

    public GameX5ViewFactory(GameInterface gameInterface) {
        super(gameInterface);
    }

    @Override
    public GameWebView createWebView(HGameCoreType coreType, boolean showTitle) {
        return new GameX5WebView(mInterface, showTitle);
    }
}
