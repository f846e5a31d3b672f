package com.prinetro.fire233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetro.fire233.sdk.GamePage;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.x5webview.GameX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import server.StandInServer;

/** The loading screen, the config, the version check and the opened game, as MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoadingTest {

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
    public void startShowsTheLoadingScreenInitsTheSdkAndInitsWhenThePermissionIsDenied() throws Exception {
        screen = new LoadingScreen();
        View image = screen.activity.findViewById(R.id.welcome_screen_image);
        assertEquals(R.drawable.load_page, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.progress_info_view).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.start_game).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("PoolSdk").stream()
                .anyMatch(log -> log.msg.equals("callback: code:11msg:init success")));
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, screen.request.requestedPermissions);
        assertTrue("init waits for the answer", screen.titles.isEmpty());

        screen.answer(false);
        assertEquals("正在初始化", screen.titles.get(0));
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 10000));

        // Started again in the same process, it asks again and inits on the answer.
        screen.close();
        screen = null;
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(again.get()).getLastRequestedPermission();
        again.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        TextView title = (TextView) again.get().findViewById(R.id.info_text_title);
        assertTrue(LoadingScreen.runUntil(() -> "打开游戏".equals(title.getText().toString()), 10000));
        again.pause().stop().destroy();
    }

    @Test
    public void configIsParsedIntoMCConfigAndHandedToGameSDKAndroid() throws Exception {
        // Statics outlive a test: start from nothing so this run's parse is what is seen.
        ReflectionHelpers.setStaticField(MCConfig.class, "mInstance", null);
        GameSDKAndroid.setMicroClientInfo(null, null, null, null, null, null);
        GameSDKAndroid.initWX(null, null);
        GameSDKAndroid.setIcon(0);

        screen = new LoadingScreen(true);
        MCConfig config = MCConfig.getInstance();
        assertEquals(Arrays.asList("fire233", "1.0.1", "100000", "1000", "x5", "x5"), Arrays.asList(config.getMcName(),
                config.getMcAppVersion(), config.getMcGameId(), config.getMcAppId(), config.getMcCoreType(),
                config.getMcOpenGameType()));
        assertEquals("pay-key", config.getPayItem("huoshu").getKey());
        assertEquals("http://play.example/app/version/check", config.getString("apkUpdateUrl", null));
        assertEquals("http://play.example/game/10001/index.html?pt=7&adposition=7&ad=7", config.getMcIndexUrl());

        assertEquals("wx-app-id", GameSDKAndroid.gethGameWXAppKey());
        assertEquals("wx-app-secret", GameSDKAndroid.gethGameWXAppSecret());
        assertEquals(Arrays.asList("fire233", "1.0.1", "100000", "1000", "x5"), Arrays.asList(
                GameSDKAndroid.gethGameMicroClientName(), GameSDKAndroid.gethGameMicroClientVersion(),
                GameSDKAndroid.gethGameMicroClientGameId(), GameSDKAndroid.gethGameMicroClientAppId(),
                GameSDKAndroid.gethGameMicroClientOpenType()));
        assertEquals(R.drawable.logo, GameSDKAndroid.gethGameIconResId());
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 10000));
    }

    @Test
    public void versionCheckPostsTheFormToTheUpdateUrlAndShowsItsTitles() throws Exception {
        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 10000));
        assertEquals(Arrays.asList("正在初始化", "请求版本更新"), screen.titles.subList(0, 2));
        assertTrue(server.received.toString(), server.received.contains(
                "POST /app/version/check {gameid=100000, appid=1000, applicationversion=1.0.1, type=x5}"));
    }

    @Test
    public void opensTheGameInTheX5ViewWithTheIndexUrl() throws Exception {
        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 20000));
        assertEquals(Arrays.asList("正在初始化", "请求版本更新", "打开游戏"), screen.titles);

        Field appView = com.prinetro.fire233.sdk.GameBaseActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        GameX5WebView view = (GameX5WebView) appView.get(screen.activity);
        WebView engine = GamePage.find(view.getMainContentView(), WebView.class);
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

    @Test
    public void theNormalOpenGameTaskLoadsTheIndexUrlInTheSystemCore() throws Exception {
        screen = new LoadingScreen();
        MicroClientManager manager = new MicroClientManager(screen.activity);
        manager.setMicroClientStatusChangeListener(screen.activity);
        manager.initMCConfig();
        manager.startTask(new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_NORMAL));
        assertTrue(screen.titleIs("打开游戏"));
        com.prinetro.fire233.sdk.browser.base.GameWebView view = ReflectionHelpers.getField(screen.activity, "appView");
        WebView engine = GamePage.find(view.getMainContentView(), WebView.class);
        assertEquals(MCConfig.getInstance().getMcIndexUrl(), shadowOf(engine).getLastLoadedUrl());
    }
}
