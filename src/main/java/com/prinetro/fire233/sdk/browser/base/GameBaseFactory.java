package com.prinetro.fire233.sdk.browser.base;

import com.prinetro.fire233.sdk.browser.GameInterface;

/**
 * Builds the GameWebView of one browser core for an activity.
 */
public abstract class GameBaseFactory {

    /**
     * The ordinals are the view flags passed to GameSDKAndroid.openGameView: 0, 1 and 2.
     */
    public enum HGameCoreType {
        SYSTEM_WEB_VIEW, XWALK_WEB_VIEW, X5_WEB_VIEW
    }

    protected GameInterface mInterface;

    public GameBaseFactory(GameInterface gameInterface) {
        mInterface = gameInterface;
    }

    public abstract GameWebView createWebView(HGameCoreType coreType, boolean showTitle);
}
