package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.prinetro.fire233.sdk.browser.x5webview.GameX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private StandInServer server;
    private LoadingScreen screen;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(80, new File("stubs/files"));
    }

    @After
    public void stop() {
        if (screen != null) {
            screen.close();
        }
        server.stop();
    }

    @Test
    public void opensTheGameInTheX5ViewWithTheIndexUrl() throws Exception {
        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 20000));

        Field appView = com.prinetro.fire233.sdk.GameBaseActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        GameX5WebView view = (GameX5WebView) appView.get(screen.activity);
        WebView engine = (WebView) findSystemWebView(view.getMainContentView());
        assertEquals("http://play.example/game/10001/index.html?pt=7&adposition=7&ad=7",
                shadowOf(engine).getLastLoadedUrl());
    }

    private static android.view.View findSystemWebView(android.view.View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findSystemWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
