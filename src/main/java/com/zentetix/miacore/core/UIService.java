package com.zentetix.miacore.core;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Controller;
import com.zentetix.miacore.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service that starts activities for the app. It keeps the app's live activities (the
 * registered tab bar home and every screen) in the order they came up, and one pending push.
 */
public class UIService extends Service {

    // Registered and screen activities, the most recent last.
    private static final ArrayList<Activity> activities = new ArrayList<>();

    // Pending push: the section name and its params.
    private static String pushControllerName;
    private static HashMap<String, String> pushParams;

    private final IBinder binder = new LocalUIServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void addActivityToLevelStack(Activity activity) {
        registerActivity(activity);
    }

    /**
     * Puts the activity on top; one already known moves to the top.
     */
    public static synchronized void registerActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public static synchronized void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The topmost live activity that is not the login screen, or null.
     */
    public static synchronized Activity getActivityUnderLogin() {
        Class<?> loginClass = Factory.of(Controller.class).getControllerClass("LoginViewController");
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!isGone(activity) && (loginClass == null || !loginClass.isInstance(activity))) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Keeps one push to show: the section (controller) name and its params.
     */
    public static synchronized void addPushToStack(Context ctx, String controllerName, HashMap<String, String> params) {
        pushControllerName = controllerName;
        pushParams = params;
    }

    /**
     * Opens the pending push's section controller with its params as extras, then forgets it.
     */
    public void showPushFromStack() {
        String name;
        // Values parsed from JSON may be numbers, so they are not read as String.
        HashMap<String, ?> params;
        synchronized (UIService.class) {
            name = pushControllerName;
            params = pushParams;
            pushControllerName = null;
            pushParams = null;
        }
        if (name == null) {
            return;
        }

        String instanceId = getInstanceIdByName(name);
        if (instanceId == null) {
            return;
        }

        Intent intent = NavigationFactory.getInstance().getIntentByInstance(this, instanceId);
        if (intent == null) {
            return;
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Utils.copyBundleValue(entry.getKey(), entry.getValue(), intent);
            }
        }
        // Opened over the home, like the start-up controller.
        Utils.copyBundleValue("isChild", true, intent);
        launchActivity(intent);
    }

    /**
     * Starts the intent from the top activity, or from this service in a new task when there is
     * none.
     */
    public void launchActivity(Intent intent) {
        Activity activity = getLaunchingActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * As launchActivity; a start from this service gives no result.
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
        Activity activity = getLaunchingActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * True when the intent's has_login or has_internal_login extra is "YES" and no one is signed
     * in.
     */
    public boolean isLoginNeeded(Intent intent) {
        if (intent == null) {
            return false;
        }
        Object hasLogin = Utils.getBundleValue(intent, "has_login");
        Object hasInternalLogin = Utils.getBundleValue(intent, "has_internal_login");
        boolean needsLogin = (hasLogin != null && hasLogin.toString().equalsIgnoreCase("YES"))
                || (hasInternalLogin != null && hasInternalLogin.toString().equalsIgnoreCase("YES"));
        return needsLogin && SessionProvider.getSessionToken(this).length() == 0;
    }

    /**
     * The top live activity. A tab bar home (an ActivityGroup) hands over to its current tab's
     * activity, because the home routes its own starts back here; without one, null.
     */
    private static synchronized Activity getLaunchingActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (isGone(activity)) {
                activities.remove(i);
            } else if (activity instanceof ActivityGroup) {
                return ((ActivityGroup) activity).getCurrentActivity();
            } else {
                return activity;
            }
        }
        return null;
    }

    /**
     * The instance id of the controller a section name stands for: an instance id, else an
     * android_controller name (its first controller). Null when none matches.
     */
    static String getInstanceIdByName(String name) {
        if (name == null) {
            return null;
        }
        // The application creates SettingsManager at start; its lookups give an empty map, not null.
        ConcurrentHashMap<String, String> controller = SettingsManager.getInstance().getControllerByInstance(name);
        if (controller.get("instance_id") == null) {
            controller = SettingsManager.getInstance().getControllerByNameFromDB(name);
        }
        return controller.get("instance_id");
    }

    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static class LocalUIServiceBinder extends Binder {

        private final UIService service;

        LocalUIServiceBinder(UIService service) {
            this.service = service;
        }

        public UIService getService() {
            return service;
        }
    }
}
