package com.prinetro.fire233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import server.StandInServer;

/** A newer game on the server is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private LoadingScreen screen;

    @After
    public void stop() {
        if (screen != null) {
            screen.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        byte[] apk = new byte[300_000];
        new Random(1).nextBytes(apk);
        Files.write(folder.getRoot().toPath().resolve("game-1.0.2.apk"), apk);
        server = StandInServer.start(80, folder.getRoot());

        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("下载最新版本"), 10000));
        assertEquals("http://play.example/files/game-1.0.2.apk",
                shadowOf(screen.activity.getApplication()).peekNextStartedService().getStringExtra("intent_url"));
        // Some time passes on the device, so the download's first progress report is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.deliverServiceIntents();

        assertTrue(screen.runUntil(() -> screen.titleIs("开始安装游戏"), 10000));
        assertTrue(screen.messages.toString(), screen.messages.stream().anyMatch(m -> m.matches("\\d+ %  \\(0M\\)")));
        Intent install = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertTrue(file.getName(), file.getName().matches("mc_update_\\d+\\.apk"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void unreachableServerOpensTheGame() throws Exception {
        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 10000));
        assertEquals(Arrays.asList("正在初始化", "请求版本更新", "打开游戏"), screen.titles);
    }
}
