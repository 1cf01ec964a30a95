package com.alibaba.sdk.android.openaccount;

/**
 * Stand-in for the Alibaba OpenAccount SDK's configuration (not served by any registry): keeps the
 * bundle name it is given.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private String bundleName;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }
}
