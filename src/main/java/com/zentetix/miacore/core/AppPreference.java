package com.zentetix.miacore.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app preferences (such as the last chosen menu position).
 */
public class AppPreference {

    private static final String PREFERENCES_NAME = "app_preference";

    private final SharedPreferences preferences;

    private AppPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * @return the value for key, or 0 when none is stored
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
