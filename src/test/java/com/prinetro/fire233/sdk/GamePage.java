package com.prinetro.fire233.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prinetro.fire233.LoadingScreen;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.plugin.GameExposedJsApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The game page as its JavaScript sees it: the GameExposedJsApi object the web view registered and
 * the last `javascript:` URL the web view was given. Opens MainActivity's game (needs the stand-in
 * server on port 80) or a GameActivity through GameSDKAndroid.openGameView.
 */
public class GamePage {

    public final Activity activity;
    public final GameWebView view;
    /** The system WebView the X5 view falls back to under Robolectric; its client is X5's adapter. */
    public final WebView engine;
    public final GameExposedJsApi api;
    public final LoadingScreen screen;
    public final ActivityController<GameActivity> game;
    /** The URL GameActivity loaded when it was created. */
    public String loadedUrl;

    private GamePage(Activity activity, GameWebView view, LoadingScreen screen, ActivityController<GameActivity> game) {
        this.activity = activity;
        this.view = view;
        this.screen = screen;
        this.game = game;
        engine = find(view.getMainContentView(), WebView.class);
        api = (GameExposedJsApi) shadowOf(engine).getJavascriptInterface("GameExposedJsApi");
    }

    /** MainActivity up to its opened game. */
    public static GamePage main() throws Exception {
        LoadingScreen screen = new LoadingScreen(true);
        if (!screen.runUntil(() -> screen.titleIs("打开游戏"), 20000)) {
            throw new AssertionError("the game did not open: " + screen.titles);
        }
        shadowOf(app()).clearNextStartedActivities();
        return new GamePage(screen.activity, screen.activity.appView, screen, null);
    }

    /** GameSDKAndroid.openGameView(from, url, coreType, showTitle), then the GameActivity it asked for. */
    public static GamePage game(Activity from, String url, int coreType, boolean showTitle) {
        GameSDKAndroid.openGameView(from, url, coreType, showTitle);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).create();
        GamePage page = new GamePage(game.get(), game.get().appView, null, game);
        page.loadedUrl = page.js();
        game.start().postCreate(null).resume().visible();
        return page;
    }

    public static GamePage game(String url, boolean showTitle) {
        return game(Robolectric.buildActivity(Activity.class).setup().get(), url, 2, showTitle);
    }

    /** The last URL the web view was given, e.g. "javascript:hdJsConn.menuButton()". */
    public String js() {
        return shadowOf(engine).getLastLoadedUrl();
    }

    /** The argument of the last javascript: call of fn('...'), unescaped; fails for another call. */
    public String arg(String fn) {
        String js = js();
        if (!js.startsWith("javascript:" + fn + "('") || !js.endsWith("')")) {
            throw new AssertionError("not a call of " + fn + ": " + js);
        }
        return js.substring(fn.length() + 13, js.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
    }

    /** Loads about:blank, so js() shows whether anything reaches the page afterwards. */
    public void mark() {
        engine.loadUrl("about:blank");
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void close() {
        if (screen != null) {
            screen.close();
        } else {
            game.pause().stop().destroy();
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
