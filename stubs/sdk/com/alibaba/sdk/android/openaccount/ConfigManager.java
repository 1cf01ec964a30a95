package com.alibaba.sdk.android.openaccount;

/**
 * Stand-in for the Alibaba OpenAccount SDK's configuration (not served by any registry): no
 * server is configured, so the bundle name goes nowhere.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setBundleName(String bundleName) {
    }
}
