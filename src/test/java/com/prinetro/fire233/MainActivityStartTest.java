package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.prinetro.fire233.sdk.browser.x5webview.GameX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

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
        assertEquals(Arrays.asList("正在初始化", "请求版本更新", "打开游戏"), screen.titles);

        Field appView = com.prinetro.fire233.sdk.GameBaseActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        GameX5WebView view = (GameX5WebView) appView.get(screen.activity);
        WebView engine = (WebView) findSystemWebView(view.getMainContentView());
        assertEquals("http://play.example/game/10001/index.html?pt=7&adposition=7&ad=7",
                shadowOf(engine).getLastLoadedUrl());

        // The game view fills MainActivity's window, under the splash for 5 s.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(view.getMainContentView(), root.getChildAt(0));
        assertTrue(root.getChildAt(1) instanceof ImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(2, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, root.getChildCount());

        // The plugins got reportDeviceInfo and reportInstallapp and posted both reports.
        assertTrue(screen.runUntil(() -> server.received.stream().filter(r -> r.matches(
                "POST /app/microTipsLogs/(reportDeviceinfo info=\\{.*\"appid\":\"1000\"\\}"
                        + "|reportInstallapp list=\\[.*com.bririza.huawei.*\\] info=\\{.*)")).count() == 2, 10000));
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
