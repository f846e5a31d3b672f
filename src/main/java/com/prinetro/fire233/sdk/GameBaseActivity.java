/*
 * Hosts a web game in a full-screen activity and passes Android lifecycle, key, menu and
 * activity-result events to a GameWebView. onCreate fills the plugin entry list, initializes
 * preferences and registers this activity with GameSDKAndroid, so static onPostResult calls reach
 * it. The web view is created on the first loadUrl. init builds it through the factory, attaches
 * plugins if it has none, lays out the root with a splash image over the content, and then starts
 * the plugin manager. A handler removes the splash five seconds after layout, and hardware keys
 * are turned into named messages posted to the page.
 */
package com.prinetro.fire233.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.browser.x5webview.GameX5ViewFactory;
import com.prinetro.fire233.sdk.config.GamePreferences;
import com.prinetro.fire233.sdk.plugin.core.GamePluginEntry;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

import java.util.ArrayList;

public class GameBaseActivity extends Activity implements GameInterface {

	/**
	 * Null until the first loadUrl runs init, which is why lifecycle, key and result callbacks
	 * check it before forwarding.
	 */
	protected GameWebView appView;
	/**
	 * Plugin name and class-name pairs, filled in onCreate before any loadUrl and handed to the
	 * web view by init.
	 */
	protected ArrayList<GamePluginEntry> pluginEntries;
	/**
	 * Message code that the handler maps to dismissSplashView.
	 */
	private static final int DISMISS_SPLASH = 100;
	/**
	 * Built in createViews, with the main content added first and the splash image stacked above
	 * it.
	 */
	private FrameLayout root;
	/**
	 * Toggled by onMenuOpened, which checks it for null before every use.
	 */
	private PopupWindow mPopupWindow;
	private ImageView mSplashImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so pluginEntries and preferences are ready before any
		// loadUrl call.
		loadConfig();
		// 使用GameAndroid初始化
		GameSDKAndroid.initWithHGameActivity(this);
		// 不显示标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	private void loadConfig() {

		// A fresh list on each call, holding eight entries in insertion order, each pairing a
		// plugin name with a class-name string.
		pluginEntries = new ArrayList<GamePluginEntry>();
		pluginEntries.add(new GamePluginEntry("App",
				"com.prinetro.fire233.sdk.plugin.GameAppPlugin", true));
		pluginEntries.add(new GamePluginEntry("Pay",
				"com.prinetro.fire233.sdk.plugin.GamePayPlugin", true));
		pluginEntries.add(new GamePluginEntry("RoleData",
				"com.prinetro.fire233.sdk.plugin.GameRoleDataPlugin", true));
		pluginEntries.add(new GamePluginEntry("Login",
				"com.prinetro.fire233.sdk.plugin.GameLoginPlugin", true));
		pluginEntries.add(new GamePluginEntry("Info",
				"com.prinetro.fire233.sdk.plugin.GameInfoPlugin", true));
		pluginEntries.add(new GamePluginEntry("ShortCut",
				"com.prinetro.fire233.sdk.plugin.GameShortCutPlugin", true));
		pluginEntries.add(new GamePluginEntry("SSOLogin",
				"com.prinetro.fire233.sdk.plugin.GameSSOLoginPlugin", true));
		pluginEntries.add(new GamePluginEntry("MC",
				"com.prinetro.fire233.sdk.plugin.GameMCPlugin", true));

		GamePreferences.initialize(this);
	}

	/**
	 * 
	 * 加载游戏地址
	 * 
	 * @param url 游戏地址
	 * @param coreType 浏览器类型
	 * @param showTitle 是否显示标题栏
	 */
	public void loadUrl(String url, GameBaseFactory.HGameCoreType coreType, boolean showTitle) {

		// Only the first call builds the view, so coreType and showTitle are ignored on later
		// calls, which only load the new URL and repost the reports.
		if (appView == null) {
			init(coreType, showTitle);
		}
		appView.loadUrl(url);
		// Both report messages are posted after every load, not only the first one.
		appView.postMessage("reportDeviceInfo", null);
		appView.postMessage("reportInstallapp", null);
	}

	/**
	 * 
	 * 初始化操作
	 * 
	 * @param coreType 浏览器类型
	 * @param showTitle 是否显示标题栏
	 */
	private void init(GameBaseFactory.HGameCoreType coreType, boolean showTitle) {

		// X5内核和系统内核会创建视图
		if (coreType == GameBaseFactory.HGameCoreType.X5_WEB_VIEW
				|| coreType == GameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW) {
			// The X5 view serves the system core too: TBS runs it on the system WebView when no
			// X5 core is loaded. Any other core type leaves appView null.
			appView = new GameX5ViewFactory(this).createWebView(coreType,
					showTitle);
		}
		// 添加插件
		if (appView.mPluginManager == null) {
			// Plugins are attached only when the view has no manager yet, so a view that already
			// has one keeps it.
			appView.initPlugins(this, pluginEntries);
		}

		// 创建view
		createViews();
		// 初始化并运行插件
		if (appView.mPluginManager != null) {
			// The manager is started only after createViews has set the content view.
			appView.mPluginManager.init();
		}

	}

	/**
	 * 创建View对象
	 * */
	private void createViews() {
		// A new root on each call; it runs only once per activity because init is reached only
		// while appView is null.
		root = new FrameLayout(this);
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// 获得主视图
		LinearLayout mainContentView = appView.getMainContentView();
		mainContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// A view can have only one parent, so it is detached first to stop addView from throwing
		// IllegalStateException when the content is still attached elsewhere.
		ViewParent parent = mainContentView.getParent();
		if (parent != null && parent != root) {
			ViewGroup parentGroup = (ViewGroup) parent;
			parentGroup.removeView(mainContentView);
		}
		// 添加主视图到rootView上
		root.addView(mainContentView);

		/**
		 * 将root放到Activity中并显示启动图
		 */
		setContentView(root);
		// The splash is added after the main content, so the FrameLayout draws it on top.
		showSplashView();
		root.setBackgroundColor(Color.BLACK);

		// The flag is read by reflection, so a platform without the field does not stop setup, and
		// either failure is only printed.
		try {
			// 请求显示MENU键
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField(
							"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		// The splash is removed 5000 ms after the views are built, whether or not the page has
		// finished loading.
		mHandler.sendEmptyMessageDelayed(DISMISS_SPLASH, 5000);

	}

	private void showSplashView() {
		mSplashImageView = new ImageView(this);
		// The image is looked up by name at run time, so it needs a drawable called load_page in
		// the app's package.
		mSplashImageView.setImageResource(this.getResources().getIdentifier(
				"load_page", "drawable",
				getActivity().getApplication().getPackageName()));
		mSplashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mSplashImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		root.addView(mSplashImageView);
		// dismissSplashView reads this flag, so a repeated dismiss does nothing.
		mSplashShowing = true;
	}

	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper, and
	 * the splash is removed on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS_SPLASH:
				dismissSplashView();
				break;
			}
		}

	};
	private boolean mSplashShowing = false;

	private void dismissSplashView() {
		// Together with the flag, this guard makes dismissal run at most once per shown splash.
		if (mSplashImageView != null && mSplashShowing) {
			mSplashImageView.setVisibility(View.GONE);
			root.removeView(mSplashImageView);
			mSplashShowing = false;
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void onPostResult(String action, GamePluginResult pluginResult) {
		// Results that arrive before the web view exists are dropped.
		if (appView != null) {
			appView.onPostResult(action, pluginResult);
		}
	}

	@Override
	public void onReload() {
		appView.onReload();
	}

	@Override
	public void onCloseApp() {
		finish();
	}

	@Override
	protected void onResume() {
		if (appView != null) {
			appView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (appView != null) {
			appView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (appView != null) {
			appView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (appView != null) {
				// 询问是否处理返回事件
				Boolean shouldOverBack = (Boolean) appView.postMessage(
						"shouldOverBackButton", null);
				if (!shouldOverBack) {
					appView.goBack();
				} else {
					appView.postMessage("backButton", null);
				}
			}
			// Back is reported as handled even when appView is null, so it never reaches super
			// here.
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (appView != null) {
				appView.postMessage("menuButton", null);
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (appView != null) {
				appView.postMessage("searchButton", null);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (appView != null) {
				appView.postMessage("volumeButton", "up");
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			if (appView != null) {
				appView.postMessage("volumeButton", "down");
			}
		}
		// 返回键已处理，其余按键交给系统
		if (!ret) {
			// Menu, search and volume keys still go to the default handling after the page has
			// been told about them.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Each menu press toggles the popup, dismissing it if it is showing and otherwise showing
		// it at the bottom centre of the main content.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(appView.getMainContentView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		return false;// 返回为true 则显示系统menu
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared and rebuilt before each display, so it holds one item with id 2.
		menu.clear();
		menu.add(0, 2, 0, "刷新");
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// onPrepareOptionsMenu clears this item before every display.
		menu.add("menu");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Every selection is reported as handled, and no item triggers any action here.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (appView != null) {
			// Results are forwarded only once the web view exists.
			appView.onActivityResult(requestCode, resultCode, data);
		}

	}
}
