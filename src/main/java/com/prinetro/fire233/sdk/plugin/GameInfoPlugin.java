/*
 * Keeps the game and page information that the page sends under the Info service, and applies the
 * screen orientation that the page asks for. execute routes pageInfo and gameInfo to Gson parsing.
 * A new page info posts an orientation message to mInfoHandler and is stored right away, so the
 * stored info changes two seconds before the orientation does. Other components reach the plugin
 * through onMessage to read the page's overBackButton flag or to drop the stored page info.
 */
package com.prinetro.fire233.sdk.plugin;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.ext.info.GameInfo;
import com.prinetro.fire233.sdk.plugin.ext.info.PageInfo;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 游戏信息插件类，主要用于处理页面加载过程中传递过来的游戏相关信息
 */
public class GameInfoPlugin extends GamePlugin {

    public static final String ACTION_SHOULD_BACK_BUTTON = "shouldOverBackButton";
    public static final String ACTION_CLEAN_PAGE_INFO = "cleanPageInfo";
    /**
     * Display codes read from PageInfo.display; setDisplayConfig maps each one to the
     * FORCE_ORIENTATION value with the same number.
     */
    public static final String PAGE_CONFIG_DISPLAY_PORTRAIT = "0";// 竖屏
    public static final String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1";// 横屏
    public static final String PAGE_CONFIG_DISPLAY_BOTH = "2";// both

    private static final int FORCE_ORIENTATION_PORTRAIT = 0;
    private static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    private static final int FORCE_ORIENTATION_BOTH = 2;

    /**
     * FORCE_SET_ORIENTATION is the message's what and RELOAD_WEBVIEW is the arg2 flag; both equal
     * 1 but sit in different message fields.
     */
    private static final int FORCE_SET_ORIENTATION = 1;
    private static final int RELOAD_WEBVIEW = 1;

    /** 当前页面游戏相关信息内容 */
    private GameInfo mCurrentGameInfo;
    /** 当前页面信息内容 */
    private PageInfo mCurrentPageInfo;

    /**
     * It is built with the no-argument constructor, so messages are handled on the looper of the
     * thread that created the plugin. arg1 carries the orientation, and arg2 says whether to
     * reload after setting it.
     */
    private Handler mInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FORCE_SET_ORIENTATION:
                    if (msg.arg1 == FORCE_ORIENTATION_LANDSCAPE) {
                        mActivityInterface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (msg.arg1 == FORCE_ORIENTATION_PORTRAIT) {
                        mActivityInterface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (msg.arg1 == FORCE_ORIENTATION_BOTH) {
                        // do nothing
                    }

                    // 屏幕方向与页面配置不一致时重新加载
                    if (msg.arg2 == RELOAD_WEBVIEW) {
                        mActivityInterface.onReload();
                    }
                    break;
            }
        }
    };

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("gameInfo");
        actions.add("pageInfo");
        // Registers under Info the two actions that execute handles, matching what
        // GameExposedJsApi sends for gameInfo and pageConfig.
        GamePluginConfig.registerAction("Info", actions);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            GamePluginCallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        if (action.equals("pageInfo")) {
            setPageInfo(rawArgs);
        } else if (action.equals("gameInfo")) {
            setGameInfo(rawArgs);
        } else {
            ret = super.execute(action, rawArgs, callbackContext);
        }
        return ret;
    }

    @Override
    public Object onMessage(String action, Object data) {
        // Returns a boxed boolean for the back-button query, null after clearing, or whatever the
        // base class returns for any other action.
        Object ret = null;
        if (action.equals(ACTION_SHOULD_BACK_BUTTON)) {
            ret = shouldOverBackButton();
        } else if (action.equals(ACTION_CLEAN_PAGE_INFO)) {
            clearCurrentPageInfo();
        } else {
            ret = super.onMessage(action, data);
        }
        return ret;
    }

    /**
     * 设置当前页面配置信息
     *
     * @param pageInfo 当前页面信息
     */
    private void setPageInfo(String pageInfo) {
        // Null or empty text clears the page info without touching the orientation; a JSON null
        // parses to null and is cleared in onPageInfoChanged.
        if (TextUtils.isEmpty(pageInfo)) {
            mCurrentPageInfo = null;
        } else {
            Gson gson = new Gson();
            PageInfo info = gson.fromJson(pageInfo, PageInfo.class);
            onPageInfoChanged(info);
        }
    }

    /**
     * 设置当前页面游戏内容信息
     *
     * @param gameInfo 游戏信息
     */
    private void setGameInfo(String gameInfo) {
        if (TextUtils.isEmpty(gameInfo)) {
            mCurrentGameInfo = null;
        } else {
            Gson gson = new Gson();
            mCurrentGameInfo = gson.fromJson(gameInfo, GameInfo.class);
        }
    }

    /**
     * 页面信息发生变化
     */
    private void onPageInfoChanged(PageInfo info) {
        if (info == null) {
            mCurrentPageInfo = null;
        } else {
            // The orientation message is posted before the info is stored; display must not be
            // null here, because setDisplayConfig calls equals on it.
            setDisplayConfig(info.display);
            mCurrentPageInfo = info;
        }
    }

    /**
     * 页面方向配置
     *
     * @param display 页面方向
     */
    private void setDisplayConfig(final String display) {
        // Message.obtain starts arg1 and arg2 at 0, so there is no reload unless it is set below,
        // and a display outside the three codes leaves arg1 at 0, which the handler treats as
        // portrait.
        Message message = Message.obtain(mInfoHandler, FORCE_SET_ORIENTATION);
        if (display.equals(PAGE_CONFIG_DISPLAY_PORTRAIT)) {
            message.arg1 = FORCE_ORIENTATION_PORTRAIT;
            // 当前屏幕是横屏，重新加载
            if (mActivityInterface.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                message.arg2 = RELOAD_WEBVIEW;
            }
        } else if (display.equals(PAGE_CONFIG_DISPLAY_LANDSCAPE)) {
            message.arg1 = FORCE_ORIENTATION_LANDSCAPE;
            // 当前屏幕竖屏，重新加载
            if (mActivityInterface.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                message.arg2 = RELOAD_WEBVIEW;
            }
        } else if (display.equals(PAGE_CONFIG_DISPLAY_BOTH)) {
            message.arg1 = FORCE_ORIENTATION_BOTH;
        }

        // The orientation change runs two seconds later; each call posts its own message, so two
        // page infos in quick succession produce two orientation changes in turn.
        mInfoHandler.sendMessageDelayed(message, 2000);
    }

    /**
     * 获取当前页面信息
     *
     * @return 页面信息
     */
    private PageInfo getCurrentPageInfo() {
        return mCurrentPageInfo;
    }

    /**
     * 获取当前游戏相关信息
     *
     * @return 游戏信息
     */
    private GameInfo getCurrentGameInfo() {
        return mCurrentGameInfo;
    }

    /**
     * 清楚当前页面的信息
     */
    private void clearCurrentPageInfo() {
        mCurrentPageInfo = null;
    }

    /**
     * 当前页面是否客户端拦截返回键并且由APP自己控制
     *
     * @return 是否客户端拦截返回键
     */
    private boolean shouldOverBackButton() {
        // With no page info, as after cleanPageInfo or an empty pageInfo, the back button is not
        // taken over.
        if (mCurrentPageInfo == null) {
            return false;
        }
        return mCurrentPageInfo.overBackButton;
    }
}
