// Stand-in for the channel SDK's configuration: keys come from the small file stubs/poolsdk.properties.
package com.alvador.fengniao.sdk.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PoolSdkConfig {
    /** Relative to the working directory; tests and runs start in the project folder. */
    static final String CONFIG_FILE = "stubs/poolsdk.properties";
    private static Properties sConfig;

    /** The value for key, trimmed, or "" when the key or the file is missing. */
    public static synchronized String getConfigByKey(String key) {
        if (sConfig == null) {
            sConfig = load();
        }
        String value = sConfig.getProperty(key);
        return value == null ? "" : value.trim();
    }

    private static Properties load() {
        Properties props = new Properties();
        InputStream in = null;
        try {
            File file = new File(CONFIG_FILE);
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else {
                in = PoolSdkConfig.class.getResourceAsStream("/poolsdk.properties");
            }
            if (in != null) {
                props.load(new InputStreamReader(in, "UTF-8"));
            } else {
                PoolSdkLog.logError("no " + CONFIG_FILE + " found");
            }
        } catch (IOException e) {
            PoolSdkLog.logError("cannot read " + CONFIG_FILE + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return props;
    }
}
