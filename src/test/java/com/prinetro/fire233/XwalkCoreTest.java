package com.prinetro.fire233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.model.PauseDownloadInfo;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** The xwalk core, as MicroClientManager.startTask runs it inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class XwalkCoreTest {

    private static final String XWALK_URL = "http://play.example/files/xwalk-arm.apk";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] core = new byte[64 * 1024];
    private final Gate gate = new Gate();
    private StandInServer server;
    private LoadingScreen screen;
    private MicroClientManager manager;

    /** Holds the download thread at its first progress report until released. */
    public static class Gate {
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);

        public void onEvent(DownloadService.DownloadProgressInfo progress) throws InterruptedException {
            reached.countDown();
            released.await(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void openTheGame() throws Exception {
        new Random(2).nextBytes(core);
        Files.write(folder.getRoot().toPath().resolve("xwalk-arm.apk"), core);
        server = StandInServer.start(80, folder.getRoot());
        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 10000));
        manager = ReflectionHelpers.getField(screen.activity, "mMicroClientManager");
    }

    @After
    public void stop() {
        gate.released.countDown();
        EventBus.getDefault().unregister(gate);
        if (screen != null) {
            screen.close();
        }
        server.stop();
    }

    @Test
    public void verifyRequestsTheCoreDownloadsItAndInstallsIt() throws Exception {
        startTask(MicroClientManager.MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST);
        assertTrue(screen.runUntil(() -> screen.titleIs("游戏加载中"), 10000));
        assertTrue(server.received.toString(), server.received.contains("POST /app/version/check "
                + "{gameid=100000, appid=1000, applicationversion=1.0.1, type=x5, cpu=arm}"));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(XWALK_URL, download.getStringExtra("intent_url"));
        assertEquals("mc_xwalk_" + prefs().getLong("last_request_time", 0) + ".apk",
                download.getStringExtra("intent_name"));

        View start = ReflectionHelpers.getField(screen.activity, "mStartGameButton");
        assertEquals(View.GONE, start.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.GONE, start.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, start.getVisibility());
        View bar = ReflectionHelpers.getField(screen.activity, "mProgressInfoProgress");
        assertTrue(screen.runUntil(() -> (float) ReflectionHelpers.getField(bar, "mProgress") >= 20, 3000));
        assertEquals(View.VISIBLE, bar.getVisibility());

        screen.deliverServiceIntents();
        assertTrue(screen.runUntil(() -> screen.titleIs("开始安装游戏"), 10000));
        assertInstallerStartedFor(prefs().getString("last_request_local", ""));
    }

    @Test
    public void startButtonPausesAndOpensThenVerifyResumesAndThenInstallsTheFinishedCore() throws Exception {
        startTask(MicroClientManager.MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST);
        assertTrue(screen.runUntil(() -> screen.titleIs("游戏加载中"), 10000));
        downloadUntilTheFirstProgressReport();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View start = ReflectionHelpers.getField(screen.activity, "mStartGameButton");
        start.performClick();
        assertTrue(screen.titleIs("打开游戏"));
        assertEquals(View.GONE, start.getVisibility());
        screen.deliverServiceIntents();
        gate.released.countDown();
        assertTrue(screen.runUntil(() -> !prefs().getString("last_download_info", "").isEmpty(), 5000));
        PauseDownloadInfo paused = new Gson().fromJson(prefs().getString("last_download_info", ""),
                PauseDownloadInfo.class);
        File file = new File(paused.baseFilePath + paused.baseFileName);
        assertEquals(XWALK_URL, paused.baseUrl);
        assertEquals(core.length, paused.totalBytes);
        assertTrue(paused.currentBytes > 4096 && paused.currentBytes < core.length);
        assertEquals(paused.currentBytes, file.length());

        // A later verify resumes where the pause left off and finishes the file.
        startTask(MicroClientManager.MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST);
        assertTrue(screen.titleIs("游戏加载中"));
        screen.deliverServiceIntents();
        assertTrue(screen.runUntil(() -> !prefs().getString("last_request_local", "").isEmpty(), 5000));
        assertTrue(server.received.toString(), server.received.contains(
                "GET /files/xwalk-arm.apk 206 bytes=" + paused.currentBytes + "-"));
        assertArrayEquals(core, Files.readAllBytes(file.toPath()));

        // The next verify finds the finished file of this request and installs it.
        startTask(MicroClientManager.MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST);
        assertTrue(screen.titleIs("开始安装游戏"));
        assertInstallerStartedFor(file.getPath());
    }

    @Test
    public void theGameOpenedWhileTheCoreLoadsKeepsTheStartButtonAway() throws Exception {
        startTask(MicroClientManager.MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST);
        assertTrue(screen.runUntil(() -> screen.titleIs("游戏加载中"), 10000));
        startTask(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_NORMAL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View start = ReflectionHelpers.getField(screen.activity, "mStartGameButton");
        assertEquals(View.GONE, start.getVisibility());

        // No answer to the core request opens the game as well.
        server.stop();
        screen.titles.clear();
        startTask(MicroClientManager.MICRO_CLIENT_TASK_REQUEST_XWALK);
        assertTrue(screen.runUntil(() -> screen.titles.contains("打开游戏"), 10000));
        server = StandInServer.start(80, folder.getRoot());
    }

    @Test
    public void downloadInBackgroundStartsTheInstallerItself() throws Exception {
        startTask(MicroClientManager.MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST);
        assertTrue(screen.runUntil(() -> screen.titleIs("游戏加载中"), 10000));
        downloadUntilTheFirstProgressReport();

        startTask(MicroClientManager.MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND);
        screen.deliverServiceIntents();
        gate.released.countDown();
        assertTrue(screen.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                .getAction().equals(Intent.ACTION_VIEW), 5000));
        assertInstallerStartedFor(prefs().getString("last_request_local", ""));
        screen.runUntil(() -> false, 200);
        assertFalse(screen.titles.contains("开始安装游戏"));
    }

    private void startTask(int action) {
        manager.startTask(new MicroClientManager.Task(action));
    }

    private void downloadUntilTheFirstProgressReport() throws Exception {
        EventBus.getDefault().register(gate);
        // Some time passes on the device, so a progress report is due once 4 KB have arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.deliverServiceIntents();
        assertTrue(gate.reached.await(5, TimeUnit.SECONDS));
    }

    private void assertInstallerStartedFor(String path) throws Exception {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(path, install.getData().getPath());
        assertTrue(path, new File(path).getName().matches("mc_xwalk_" + prefs().getLong("last_request_time", 0) + "\\.apk"));
        assertArrayEquals(core, Files.readAllBytes(new File(path).toPath()));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mc_user_info", Context.MODE_PRIVATE);
    }
}
