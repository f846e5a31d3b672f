// Stand-in for the channel SDK's configuration: keys come from the small file stubs/poolsdk.properties.
package com.alvador.fengniao.sdk.framework;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class PoolSdkConfig {
    /** Relative to the working directory; tests and runs start in the project folder. */
    static final String CONFIG_FILE = "stubs/poolsdk.properties";
    private static Properties sConfig;

    /** The value for key, trimmed, or "" when the key or the file is missing. */
    public static synchronized String getConfigByKey(String key) {
        if (sConfig == null) {
            sConfig = new Properties();
            try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(CONFIG_FILE)), StandardCharsets.UTF_8)) {
                sConfig.load(in);
            } catch (IOException e) {
                PoolSdkLog.logError("cannot read " + CONFIG_FILE + ": " + e);
            }
        }
        return sConfig.getProperty(key, "").trim();
    }
}
