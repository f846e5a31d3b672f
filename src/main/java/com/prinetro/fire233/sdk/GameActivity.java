/*
 * Hosts a full-screen web game in one activity. onCreate registers the plugin list and reads the
 * page address, core type and title flag from the launching intent; when an address is given, it
 * builds the web view through the X5 factory, attaches the plugins, places the view under a splash
 * image and loads the page. Lifecycle calls, results and new intents are passed on to the web
 * view, and key presses, orientation and keyboard changes become named messages posted to it. A
 * menu-key popup offers refresh, opening the address in a browser, and toggling the title bar.
 */
package com.prinetro.fire233.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory.HGameCoreType;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.browser.x5webview.GameX5ViewFactory;
import com.prinetro.fire233.sdk.config.GamePreferences;
import com.prinetro.fire233.sdk.plugin.core.GamePluginEntry;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements GameInterface so the activity can be handed where that interface is expected; its
 * callbacks below forward to the web view or finish the activity.
 */
public class GameActivity extends Activity implements GameInterface {

    /**
     * The key text begins with a space, so a launching intent must use this constant rather than
     * typing the key by hand.
     */
    public static final String EXTRA_URL = " extra_url";
    public static final String EXTRA_CORE_TYPE = "extra_core_type";
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    /**
     * Message code for the handler; the only code the handler acts on.
     */
    private static final int DISMISS_SPLASH = 100;

    public static final String TAG = "GameActivity";
    /**
     * Stays null when onCreate gets no address, which is why the lifecycle, key and menu handlers
     * check it before use.
     */
    protected GameWebView appView;

    /**
     * The plugins registered with the web view.
     */
    protected ArrayList<GamePluginEntry> pluginEntries;

    protected boolean keepRunning = true;

    /**
     * These are static, so a later instance overwrites them and getCurrentOpenCoreType reports the
     * most recent launch.
     */
    private static String mUrl;
    private static int mCoreType;
    private static boolean mShowTitle;

    /**
     * True only between showSplashView and dismissSplashView; it keeps a second dismiss from
     * removing the image again.
     */
    private boolean mSplashShowing = false;

    private ImageView mSplashImageView; // used to show launch screen in splash

    private PopupWindow mPopupWindow;

    private FrameLayout root; // root view set as content view

    /**
     * Created during construction, so it is bound to the main thread's looper and the delayed
     * dismiss runs where views may be changed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DISMISS_SPLASH:
                    dismissSplashView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins must be listed before loadUrl runs, because init hands pluginEntries to the web
        // view.
        loadConfig();

        // Window features must be requested before any content view is set, and loadUrl below sets
        // one through createViews, so these calls come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // Preset so the core type is the system value even when there is no intent.
        mCoreType = HGameCoreType.SYSTEM_WEB_VIEW.ordinal();
        if (intent != null) {
            // Without this extra mUrl becomes null, nothing is loaded and appView stays null.
            mUrl = intent.getStringExtra(EXTRA_URL);
            mCoreType = intent.getIntExtra(EXTRA_CORE_TYPE, HGameCoreType.SYSTEM_WEB_VIEW.ordinal());
            mShowTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE, false);
        }

        Log.i("url", "load url:" + mUrl);

        // mCoreType默认都设为系统Webview内核
        if ((mCoreType == HGameCoreType.SYSTEM_WEB_VIEW.ordinal() || mCoreType == HGameCoreType.X5_WEB_VIEW
                .ordinal()) && !TextUtils.isEmpty(mUrl)) {
            // The stored int is turned back into the enum by ordinal, so it must be a valid index
            // into values(); the check above limits it to the two known cores.
            loadUrl(mUrl, HGameCoreType.values()[mCoreType], mShowTitle);
        }
        GameSDKAndroid.initWithHGameActivity(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Register the plugins and initialize preferences.
     */
    private void loadConfig() {
        // Plugin classes are named by fully qualified strings, so renaming or moving one of those
        // classes requires updating its string here.
        this.pluginEntries = new ArrayList<>();

        this.pluginEntries.add(new GamePluginEntry("App", "com.prinetro" + ".fire233.sdk.plugin.GameAppPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("Pay", "com.prinetro" + ".fire233.sdk.plugin.GamePayPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("RoleData", "com.prinetro" + ".fire233.sdk.plugin.GameRoleDataPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("Login", "com.prinetro" + ".fire233.sdk.plugin.GameLoginPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("Info", "com.prinetro" + ".fire233.sdk.plugin.GameInfoPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("ShortCut", "com.prinetro" + ".fire233.sdk.plugin.GameShortCutPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("Ticket", "com.prinetro" + ".fire233.sdk.plugin.GameTicketPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("SSOLogin", "com.prinetro" + ".fire233.sdk.plugin.GameSSOLoginPlugin", true));
        this.pluginEntries.add(new GamePluginEntry("MC", "com.prinetro" + ".fire233.sdk.plugin.GameMCPlugin", true));

        GamePreferences.initialize(this);
    }

    /**
     * Load the url into the webview.
     *
     * @param url
     *         to load
     * @param coreType
     */
    private void loadUrl(String url, HGameCoreType coreType, boolean showTitle) {
        // Only the first load builds the view; later calls reuse it and keep the core type and
        // title setting it was built with.
        if (appView == null) {
            init(coreType, showTitle);
        }
        appView.loadUrl(url);
    }

    private void init(HGameCoreType coreType, boolean showTitle) {
        // The X5 and the system core create a web view here; TBS runs the X5 view on the system
        // WebView when no X5 core is loaded.
        if (coreType == HGameCoreType.X5_WEB_VIEW || coreType == HGameCoreType.SYSTEM_WEB_VIEW) {
            appView = new GameX5ViewFactory(this).createWebView(coreType, showTitle);
        }
        // Plugins are attached once, and the manager is started only after createViews has put the
        // view into the layout.
        if (appView.mPluginManager == null) {
            appView.initPlugins(this, pluginEntries);
        }
        createViews();

        if (appView.mPluginManager != null) {
            appView.mPluginManager.init();
        }
    }

    private void showSplashView() {
        // 创建 ImageView ，填充本地闪屏图片，并把 ImageView 加入 root view
        mSplashImageView = new ImageView(this);
        mSplashImageView.setImageResource(getResources().getIdentifier("load_page", "drawable",
                getActivity().getApplication().getPackageName()));
        mSplashImageView.setScaleType(ScaleType.CENTER_CROP);
        mSplashImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));
        // Added after the page view, so it is drawn on top of the page until dismissSplashView
        // removes it.
        root.addView(mSplashImageView);
        mSplashShowing = true;
    }

    private void dismissSplashView() {
        // Both checks make an early or repeated call do nothing.
        if (mSplashImageView != null && mSplashShowing) {
            mSplashImageView.setVisibility(View.GONE);
            root.removeView(mSplashImageView);
            mSplashShowing = false;
        }
    }

    /*
     * Create the view
     */
    private void createViews() {
        root = new FrameLayout(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        LinearLayout mainContentView = appView.getMainContentView();
        mainContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));

        // A view can have only one parent, and addView throws IllegalStateException if it already
        // has one, so the content view is detached from any earlier parent first.
        ViewParent viewParent = mainContentView.getParent();
        if (viewParent != null && viewParent != root) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.removeView(mainContentView);
        }
        root.addView(mainContentView);

        showSplashView();

        setContentView(root);
        root.setBackgroundColor(Color.BLACK);
        // Request the legacy menu key, looked up by reflection

        try {
            Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            // getInt(null) reads the static field's value; if the lookup fails, the stack trace is
            // printed and setup continues without the flag.
            getWindow().addFlags(field.getInt(null));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // 闪屏停留两秒半之后关闭
        mHandler.sendEmptyMessageDelayed(DISMISS_SPLASH, 2500);
    }

    /**
     * Called when a key is pressed.
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as handled, even with no page, so super.onKeyDown never sees it.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //If BackKey is over ridden
            if (appView != null) {
                // The page answers through postMessage whether it takes over Back; if it does not,
                // the web view goes back, and if it does, the page gets a backButton message
                // instead.
                Boolean shouldOverBack = (Boolean) appView.postMessage("shouldOverBackButton", null);
                if (!shouldOverBack) {
                    //Don't Over ride
                    appView.goBack();
                } else {
                    appView.postMessage("backButton", null);
                }
            }
            ret = true;
        }else if (appView != null && keyCode == KeyEvent.KEYCODE_MENU) {
            // Without a page (no url given) these keys go straight to the system.
            appView.postMessage("menuButton", null);
        } else if (appView != null && keyCode == KeyEvent.KEYCODE_SEARCH) {
            appView.postMessage("searchButton", null);
        } else if (appView != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            appView.postMessage("volumeButton", "up");
        } else if (appView != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            appView.postMessage("volumeButton", "down");
        }
        // Only Back returns true; the forwarded menu, search and volume keys still go on to
        // super.onKeyDown.
        if (ret) {
            return ret;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /* Do nothing */
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void onPostResult(String api, GamePluginResult result) {
        appView.onPostResult(api, result);
    }

    @Override
    public void onReload() {
        appView.onReload();
    }

    @Override
    public void onCloseApp() {
        // Finishing leads to onDestroy, which destroys the web view.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the base class tears down the activity.
        if (appView != null) {
            appView.destroy();
        }

        super.onDestroy();
    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One placeholder item gives the activity a non-empty options menu, so a menu-key press
        // reaches onMenuOpened, where the custom popup is shown.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Pressing the menu key while the popup is showing closes it; otherwise a new popup is
        // built each time there is a page to anchor it to.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else if (appView != null) {
            // The label of the title-bar entry is set while the popup is built, so building it at
            // each opening shows the current title state.
            initPopupWindow();
            mPopupWindow.showAtLocation(appView.getMainContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Returning false keeps the framework from opening its own menu panel, so only the popup
        // appears.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; the placeholder item has no action.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appView == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The page must listen for the message name exactly as written here.
            appView.postMessage("ratation", "landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            appView.postMessage("ratation", "portrait");
        }
        // Orientations other than these two, and undefined keyboard states, send no message.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            appView.postMessage("keyboard", "on");
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            appView.postMessage("keyboard", "off");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (appView != null) {
            appView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Called when the activity receives a new intent
     **/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }

        onHandleSinaShareNewIntent(intent);
    }

    private void onHandleSinaShareNewIntent(Intent intent) {
    }

    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        Resources resources = getResources();
        // Layout and view ids are looked up by resource name at run time, so renaming any of these
        // resources breaks the popup without a compile error.
        int resourceId = resources.getIdentifier("popup_window_layout", "layout", getPackageName());
        View popupWindowView = inflater.inflate(
                resourceId, null);
        resourceId = resources.getIdentifier("menu_item_refresh", "id", getPackageName());
        View refreshMenuItem = popupWindowView.findViewById(resourceId);
        refreshMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh clears the view's cache with true as the argument and closes the popup;
                // it makes no reload call here.
                appView.clearCache(true);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        resourceId = resources.getIdentifier("ext_menu_items", "id", getPackageName());
        View extMenuItems = popupWindowView.findViewById(resourceId);
        // The ext_menu_items group is shown only when the launch intent set the title flag.
        extMenuItems.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        resourceId = resources.getIdentifier("menu_item_open_browser", "id", getPackageName());
        View openBrowserItem = popupWindowView.findViewById(resourceId);
        openBrowserItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the launch address, not the page now displayed, in whatever app handles
                // ACTION_VIEW for it.
                if (!TextUtils.isEmpty(mUrl)) {
                    Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }

        });
        resourceId = resources.getIdentifier("menu_item_title_bar", "id", getPackageName());
        View titleBarMenuItem = popupWindowView.findViewById(resourceId);
        resourceId = resources.getIdentifier("menu_item_title_bar_text", "id", getPackageName());
        TextView gameNavigationBarView = (TextView) titleBarMenuItem.findViewById(resourceId);
        // The label names the action a click will take: hide when the title bar is showing, show
        // otherwise.
        if (appView.isTitleShowing()) {
            gameNavigationBarView.setText("隐藏导航栏");
        } else {
            gameNavigationBarView.setText("显示导航栏");
        }
        titleBarMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appView.isTitleShowing()) {
                    appView.hideTitleBar();
                } else {
                    appView.showTitleBar();
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Focusable in touch mode so the popup's view receives the menu key and can close itself.
        popupWindowView.setFocusableInTouchMode(true);
        popupWindowView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (mPopupWindow.isShowing())) {
                    mPopupWindow.dismiss();
                    ret = true;
                }
                return ret;
            }
        });
        mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // A focusable popup takes key events away from the activity, which is why the key listener
        // above handles the menu key; the background drawable and outside touch let a tap outside
        // close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
    }

    /**
     * Returns the ordinal of the last launch's core type, read statically; before any onCreate it
     * is 0, the int default.
     */
    public static int getCurrentOpenCoreType() {
        return mCoreType;
    }

}
