package com.zentetix.miacore.utils;

import android.content.Context;
import android.content.Intent;

import com.zentetix.miacore.core.SQLiteHelper;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads a controller's instance id, screen configuration and context from its intent.
 */
public class ConfigurationUtils {

    /**
     * @return the extra instance_id, "" when absent
     */
    public static String getInstanceId(Intent intent) {
        Object value = intent != null ? Utils.getBundleValue(intent, "instance_id") : null;
        return value != null ? value.toString() : "";
    }

    /**
     * The screen JSON: the intent's "configuration" extra, else that of the controller stored for
     * its instance_id; {} when there is none or it does not parse.
     */
    public static JSONObject getConfiguration(Intent intent, Context ctx) {
        Object value = intent != null ? Utils.getBundleValue(intent, "configuration") : null;
        String text = value != null ? value.toString() : null;
        if ((text == null || text.length() == 0) && ctx != null) {
            text = SQLiteHelper.getInstance(ctx).getControllerByInstanceId(getInstanceId(intent)).get("configuration");
        }
        return parse(text);
    }

    /**
     * @return the JSON object in the extra "context_args", {} when absent
     */
    public static JSONObject getContext(Intent intent) {
        Object value = intent != null ? Utils.getBundleValue(intent, "context_args") : null;
        return parse(value != null ? value.toString() : null);
    }

    /**
     * @return the instance_id of the controller marked is_startup YES, null when none is marked
     */
    public static String getStartUpControllerInstanceId(Context ctx, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers) {
        if (controllers != null) {
            for (ConcurrentHashMap<String, String> controller : controllers) {
                if ("YES".equalsIgnoreCase(controller.get("is_startup"))) {
                    return controller.get("instance_id");
                }
            }
        }
        return null;
    }

    private static JSONObject parse(String text) {
        try {
            if (text != null && text.length() > 0) {
                return new JSONObject(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
