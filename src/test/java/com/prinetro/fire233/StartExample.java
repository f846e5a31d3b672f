package com.prinetro.fire233;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start example of the README (left out of the test run): MainActivity against the stand-in
 * server that the README command starts, with READ_PHONE_STATE granted when asked. It prints what
 * the loading screen shows until the game is open, then writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        LoadingScreen screen = new LoadingScreen(true);
        if (!screen.runUntil(() -> screen.titleIs("打开游戏"), 60000)) {
            throw new AssertionError("the game did not open; is the stand-in server running?");
        }
        System.out.println("game opened");
        View window = screen.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screenshot.png");
        screen.close();
    }
}
