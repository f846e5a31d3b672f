// Stand-in for the channel SDK's install id: a random UUID kept in a file under the app's files dir.
package com.alvador.fengniao.sdk.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class Installation {
    private static final String FILE_NAME = "INSTALLATION";

    /** The id of this install; created and stored on the first call. */
    public static synchronized String reportDeviceId(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (!file.exists()) {
                writeId(file);
            }
            return readId(file);
        } catch (IOException e) {
            throw new RuntimeException("cannot keep the install id in " + file, e);
        }
    }

    private static String readId(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8").trim();
        } finally {
            in.close();
        }
    }

    private static void writeId(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
