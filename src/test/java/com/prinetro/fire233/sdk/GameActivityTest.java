package com.prinetro.fire233.sdk;

import static com.prinetro.fire233.sdk.GamePage.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinetro.fire233.sdk.browser.x5webview.GameX5WebView;
import com.prinetro.fire233.sdk.plugin.ext.info.GameInfo;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.JavaScriptCacheLoader;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Page config, the bundled cache, the menu and rotation on the GameActivity that GameSDKAndroid.openGameView opens. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final String URL = "http://play.example/game/1/index.html";
    private GamePage page;

    @After
    public void close() {
        if (page != null) {
            page.close();
        }
    }

    private void back() {
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void openGameViewShowsTheRealUrlWithSplashMenuBackAndRotation() throws Exception {
        CommonUtils.saveLastNewGame(app(), 7, "http://play.example/game/7/index.html");
        page = GamePage.game(URL, true);
        assertTrue(page.view instanceof GameX5WebView);
        assertEquals("http://play.example/game/7/index.html", page.loadedUrl);
        ViewGroup root = (ViewGroup) page.view.getMainContentView().getParent();
        assertEquals("splash over the page", 2, root.getChildCount());
        GamePage.idleFor(2400);
        assertEquals(2, root.getChildCount());
        GamePage.idleFor(100);
        assertEquals(1, root.getChildCount());

        PopupWindow menu = menu();
        menu.getContentView().findViewById(R.id.menu_item_refresh).performClick();
        assertTrue(shadowOf(page.engine).didClearCacheIncludeDiskFiles());
        assertFalse(menu.isShowing());

        menu().getContentView().findViewById(R.id.menu_item_open_browser).performClick();
        Intent browser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://play.example/game/7/index.html", browser.getDataString());

        menu = menu();
        assertEquals("隐藏导航栏", ((TextView) menu.getContentView().findViewById(R.id.menu_item_title_bar_text)).getText());
        menu.getContentView().findViewById(R.id.menu_item_title_bar).performClick();
        assertFalse(page.view.isTitleShowing());
        assertEquals("显示导航栏", ((TextView) menu().getContentView().findViewById(R.id.menu_item_title_bar_text)).getText());

        shadowOf(page.engine).setCanGoBack(true);
        back();
        assertEquals("the page did not take the back key", 1, shadowOf(page.engine).getGoBackInvocations());

        Configuration config = new Configuration(page.activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        page.activity.onConfigurationChanged(config);
        assertEquals("javascript:hdJsConn.rotation('landscape')", page.js());
        config.orientation = Configuration.ORIENTATION_UNDEFINED;
        config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
        page.activity.onConfigurationChanged(config);
        assertEquals("javascript:hdJsConn.keyboard('on')", page.js());
    }

    @Test
    public void theSystemCoreOpensThePageToo() {
        page = GamePage.game(Robolectric.buildActivity(Activity.class).setup().get(), URL, 0, false);
        assertEquals(URL, page.loadedUrl);
    }

    @Test
    public void withoutAUrlKeysRotationAndMenuFindNoPage() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = game.get();
        assertNull(activity.appView);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(config);
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        assertNull(ReflectionHelpers.getField(activity, "mPopupWindow"));
        game.pause().stop().destroy();
    }

    @Test
    public void aServiceWhoseClassIsMissingHasNoPlugin() {
        page = GamePage.game(URL, false);
        page.view.mPluginManager.addService("Missing", "com.prinetro.fire233.sdk.plugin.GameMissingPlugin");
        assertNull(page.view.mPluginManager.getPlugin("Missing"));
    }

    @Test
    public void menuWithoutTitleBarHidesItsExtraItems() {
        page = GamePage.game(URL, false);
        assertEquals(android.view.View.GONE, menu().getContentView().findViewById(R.id.ext_menu_items).getVisibility());
    }

    /** The menu key's popup, as onMenuOpened shows it. */
    private PopupWindow menu() {
        page.activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        PopupWindow menu = ReflectionHelpers.getField(page.activity, "mPopupWindow");
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void pageConfigForcesTheOrientationReloadsAndTakesTheBackKey() throws Exception {
        page = GamePage.game(URL, false);
        page.api.pageConfig("{\"display\":\"0\"}");
        GamePage.idleFor(2000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        assertEquals("already portrait: no reload", 0, shadowOf(page.engine).getReloadInvocations());

        page.api.pageConfig("{\"display\":\"1\",\"overBackButton\":true}");
        GamePage.idleFor(1990);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        GamePage.idleFor(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        assertEquals(1, shadowOf(page.engine).getReloadInvocations());
        shadowOf(page.engine).setCanGoBack(true);
        back();
        assertEquals("javascript:hdJsConn.backButton()", page.js());
        assertEquals(0, shadowOf(page.engine).getGoBackInvocations());

        page.api.gameInfo("{\"gameId\":\"7\",\"gameName\":\"Fire\"}");
        GameInfo game = ReflectionHelpers.getField(page.view.mPluginManager.getPlugin("Info"), "mCurrentGameInfo");
        assertEquals("7", game.gameId);
        assertEquals("Fire", game.gameName);

        // A new page forgets the old page's settings.
        shadowOf(page.engine).getWebViewClient().onPageStarted(page.engine, "http://play.example/game/2/index.html", null);
        back();
        assertEquals(1, shadowOf(page.engine).getGoBackInvocations());
    }

    @Test
    public void bundledImagesAndScriptsComeFromAssets() throws Exception {
        page = GamePage.game(URL, false);
        WebViewClient client = shadowOf(page.engine).getWebViewClient();
        WebResourceResponse logo = client.shouldInterceptRequest(page.engine, get("http://play.example/game/res/logo.png"));
        assertEquals("image/png", logo.getMimeType());
        assertArrayEquals(asset("res/img/logo.png"), IOUtils.toByteArray(logo.getData()));
        WebResourceResponse script = client.shouldInterceptRequest(page.engine, get("http://play.example/game/res/game.js"));
        assertEquals("application/javascript", script.getMimeType());
        assertArrayEquals(asset("res/js/game.js"), IOUtils.toByteArray(script.getData()));

        assertNull(client.shouldInterceptRequest(page.engine, get("http://play.example/game/res/other.png")));
        assertNull(client.shouldInterceptRequest(page.engine, get("http://play.example/game/res/other.js")));

        CompletableFuture<String> missing = new CompletableFuture<>();
        JavaScriptCacheLoader.getInstance(app()).loadJSFileAsync("assets://res/js/missing.js",
                new JavaScriptCacheLoader.JSLoadingListener() {
                    public void onLoadingStarted(String url) {
                    }

                    public void onLoadingComplete(String url, byte[] file) {
                        missing.complete("complete");
                    }

                    public void onLoadingFailed(String url) {
                        missing.complete("failed");
                    }
                });
        assertEquals("failed", missing.get(5, TimeUnit.SECONDS));
    }

    private static byte[] asset(String path) throws Exception {
        return IOUtils.toByteArray(app().getAssets().open(path));
    }

    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
