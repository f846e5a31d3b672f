// Stand-in for the channel SDK's install id: a random UUID kept in a file under the app's files dir.
package com.alvador.fengniao.sdk.framework;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class Installation {
    private static final String FILE_NAME = "INSTALLATION";

    /** The id of this install; created and stored on the first call. */
    public static synchronized String reportDeviceId(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new RuntimeException("cannot keep the install id in " + file, e);
        }
    }
}
