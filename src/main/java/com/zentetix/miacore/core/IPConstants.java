package com.zentetix.miacore.core;

import java.util.HashMap;

/**
 * The app's settings, filled from the shipped configuration at start.
 */
public class IPConstants {

    public static HashMap<String, String> app_settings = new HashMap<>();

    /**
     * @return the setting for key, or "" when it is absent
     */
    public static String getKeySafely(String key) {
        String value = app_settings.get(key);
        return value != null ? value : "";
    }
}
