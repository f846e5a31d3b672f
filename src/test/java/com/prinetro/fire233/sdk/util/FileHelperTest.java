package com.prinetro.fire233.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** FileHelper.copyFile as a move: the source goes only once its copy is whole. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMoveDeletesTheSourceOnlyAfterAWholeCopy() throws Exception {
        byte[] apk = {1, 2, 3};
        File origin = folder.newFile("game.apk");
        Files.write(origin.toPath(), apk);
        assertFalse(FileHelper.copyFile(origin.getPath(), new File(folder.getRoot(), "no/such/game.apk").getPath(), true));
        assertTrue("a failed copy keeps the source", origin.exists());

        File copy = new File(folder.getRoot(), "copy.apk");
        assertTrue(FileHelper.copyFile(origin.getPath(), copy.getPath(), true));
        assertFalse(origin.exists());
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
    }
}
