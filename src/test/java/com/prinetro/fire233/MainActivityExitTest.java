package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.Permission;

import server.StandInServer;

/** The back key asks before the game exits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExitTest {

    /** Turns System.exit into an exception that carries the status. */
    static class ExitTrap extends SecurityManager {
        static class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    private StandInServer server;
    private LoadingScreen screen;
    private SecurityManager before;

    @Before
    public void openTheGame() throws Exception {
        server = StandInServer.start(80, new File("stubs/files"));
        screen = new LoadingScreen(true);
        assertTrue(screen.runUntil(() -> screen.titleIs("打开游戏"), 10000));
        before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
    }

    @After
    public void stop() {
        System.setSecurityManager(before);
        screen.close();
        server.stop();
    }

    @Test
    public void backAsksAndExitsOnlyWhenConfirmed() {
        AlertDialog dialog = pressBack();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(screen.activity.isFinishing());

        dialog = pressBack();
        try {
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            fail("System.exit was not called");
        } catch (ExitTrap.Exit exit) {
            assertEquals(0, exit.status);
        }
        assertTrue(ShadowLog.getLogsForTag("PoolSdk").stream().anyMatch(log -> log.msg.equals("exitGame")));
        assertTrue(screen.activity.isFinishing());
    }

    private AlertDialog pressBack() {
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
