package com.zentetix.miacore.core;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the app's controllers from the app data (SQLiteHelper). Null until createInstance is called.
 */
public class SettingsManager {

    private static SettingsManager instance;

    private final Context context;

    private SettingsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void createInstance(Context ctx) {
        instance = new SettingsManager(ctx);
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * All controllers, sections or not, in shipped order.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllers() {
        return SQLiteHelper.getInstance(context).getControllers();
    }

    /**
     * @param name an android_controller value
     * @return the first controller with that name, empty when there is none
     */
    public ConcurrentHashMap<String, String> getControllerByNameFromDB(String name) {
        return SQLiteHelper.getInstance(context).getControllerByName(name);
    }

    /**
     * @return the controller with that instance_id, empty when there is none
     */
    public ConcurrentHashMap<String, String> getControllerByInstance(String instanceId) {
        return SQLiteHelper.getInstance(context).getControllerByInstanceId(instanceId);
    }
}
