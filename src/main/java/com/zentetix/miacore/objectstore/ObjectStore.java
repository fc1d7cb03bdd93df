package com.zentetix.miacore.objectstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps values across launches: each value is stored as its Gson JSON in the "objectstore"
 * preferences, and read back as the class asked for.
 */
public class ObjectStore {

    private static final String PREFERENCES_NAME = "objectstore";

    private static final Gson gson = new Gson();
    private final SharedPreferences preferences;

    public ObjectStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void store(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * @return the value stored under key, or null when there is none
     */
    public <T> T get(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json != null ? gson.fromJson(json, type) : null;
    }
}
