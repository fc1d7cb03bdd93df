package com.zentetix.miacore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.permissions.Permission;
import com.zentetix.miacore.permissions.PermissionManager;
import com.zentetix.miacore.permissions.ResponseCallback;
import com.zentetix.miacore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the intents of the app's controllers and starts them once the permissions they list are
 * answered.
 */
public class NavigationFactory {

    /**
     * Intent extra holding a controller map encoded as JSON; its "permissions" are asked for when the
     * intent has no "permissions" extra of its own.
     */
    public static final String CONTROLLER_FOR_PERMISSIONS = "controller_for_permissions";

    private static final NavigationFactory instance = new NavigationFactory();

    public static NavigationFactory getInstance() {
        return instance;
    }

    /**
     * The app sections (is_section YES), in order.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers(Context ctx) {
        return SQLiteHelper.getInstance(ctx).getSections();
    }

    /**
     * One intent per app section, in order. A section naming no known controller is left out.
     */
    public ArrayList<Intent> getAppIntents(Context ctx) {
        ArrayList<Intent> intents = new ArrayList<>();
        for (ConcurrentHashMap<String, String> controller : getControllers(ctx)) {
            try {
                intents.add(ClassUtils.getController(controller, ctx));
            } catch (ClassNotFoundException e) {
                Logger.onChannel(Channel.DEBUG, "# NO CONTROLLER CLASS FOR SECTION " + controller.get("instance_id"));
            }
        }
        return intents;
    }

    /**
     * @return the intent of the section at index, null when there is none
     */
    public Intent getIntent(Context ctx, int index) {
        ArrayList<Intent> intents = getAppIntents(ctx);
        return index >= 0 && index < intents.size() ? intents.get(index) : null;
    }

    /**
     * @return the intent of the controller with that instance_id, null when there is none
     */
    public Intent getIntentByInstance(Context ctx, String instanceId) {
        try {
            return ClassUtils.getController(SQLiteHelper.getInstance(ctx).getControllerByInstanceId(instanceId), ctx);
        } catch (ClassNotFoundException e) {
            Logger.onChannel(Channel.DEBUG, "# NO CONTROLLER FOR INSTANCE " + instanceId);
            return null;
        }
    }

    public void startActivityAfterPermissionRequests(final Activity activity, final Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        PermissionManager.getInstance().buildRequest(activity, getPermissionsFromObject(intent), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                activity.startActivity(intent);
            }
        });
    }

    public void replaceFragmentAfterPermissionRequests(final FragmentActivity activity, final int containerId, final Fragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }
        PermissionManager.getInstance().buildRequest(activity, getPermissionsFromObject(activity.getIntent()), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * The permissions an intent's controller lists: its "permissions" extra (or that of the
     * controller map in CONTROLLER_FOR_PERMISSIONS), comma-separated or a JSON array.
     */
    public String[] getPermissionsFromObject(Intent intent) {
        if (intent == null) {
            return new String[0];
        }

        Object value = Utils.getBundleValue(intent, "permissions");
        if (value == null && Utils.getBundleValue(intent, CONTROLLER_FOR_PERMISSIONS) != null) {
            try {
                value = new JSONObject(Utils.getBundleValue(intent, CONTROLLER_FOR_PERMISSIONS).toString()).opt("permissions");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String text = value != null ? value.toString().trim() : "";
        String[] parts = text.split(",");
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                parts = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    parts[i] = array.optString(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> names = new ArrayList<>();
        for (String name : parts) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
        return names.toArray(new String[0]);
    }
}
