/*
 * Checks each requested permission, answers at once when none is missing, and otherwise parks the
 * request under a fresh request code until the system's result comes back. buildRequest collects
 * permission groups and already-granted permissions, stores them with the callback in pending, and
 * asks only for the missing ones; onRequestPermissionsResult removes that entry, adds the newly
 * granted permissions and calls the callback with groups, granted and denied. The pending map and
 * the code counter are shared by both methods and changed only while locked on pending.
 */
package com.zentetix.miacore.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks Android for the runtime permissions a screen needs and answers through a ResponseCallback.
 * The answer comes at once when nothing is needed or everything is already held; otherwise it comes
 * when the activity hands the system's result to onRequestPermissionsResult.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();

    // Request codes stay in the lower 16 bits, as FragmentActivity demands.
    private int nextRequestCode = 4200;

    /**
     * An entry stays until its result is handed in; a result that never arrives leaves it in the
     * map.
     */
    private final HashMap<Integer, Pending> pending = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void buildRequest(Activity activity, String[] permissions, ResponseCallback cb) {
        ArrayList<String> groups = new ArrayList<>();
        ArrayList<Permission> granted = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();

        if (permissions != null && activity != null) {
            for (String name : permissions) {
                // Each group is kept once, in request order; a name with no known group gives null
                // and is left out.
                String group = getGroup(activity, name);
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(new Permission(name));
                } else {
                    missing.add(name);
                }
            }
        }

        // With null permissions or a null activity nothing counts as missing, so the callback gets
        // empty lists at once.
        if (missing.isEmpty()) {
            if (cb != null) {
                cb.onResponseReady(groups, granted, new ArrayList<Permission>());
            }
            return;
        }

        int requestCode;
        synchronized (pending) {
            // Codes rise by one per request from 4200; e.g. the third request that needs asking
            // gets 4202.
            requestCode = nextRequestCode++;
            pending.put(requestCode, new Pending(groups, granted, cb));
        }
        // Only missing permissions go to the system; the already granted ones wait in Pending and
        // are reported with the result.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * To be called from the activity's onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending request;
        synchronized (pending) {
            // Removing the entry answers each code once; a code this manager did not issue, or one
            // already answered, finds nothing and is ignored.
            request = pending.remove(requestCode);
        }
        if (request == null) {
            return;
        }

        ArrayList<Permission> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // This list is the one built in buildRequest, so it ends up holding both earlier
                // and newly granted permissions.
                request.granted.add(new Permission(permissions[i]));
            } else {
                denied.add(new Permission(permissions[i]));
            }
        }
        if (request.callback != null) {
            request.callback.onResponseReady(request.groups, request.granted, denied);
        }
    }

    private String getGroup(Activity activity, String name) {
        try {
            // getPermissionInfo throws for an unknown name, which the catch turns into "no group".
            return activity.getPackageManager().getPermissionInfo(name, 0).group;
        } catch (Exception e) {
            return null;
        }
    }

    private static class Pending {
        final ArrayList<String> groups;
        final ArrayList<Permission> granted;
        final ResponseCallback callback;

        Pending(ArrayList<String> groups, ArrayList<Permission> granted, ResponseCallback callback) {
            this.groups = groups;
            this.granted = granted;
            this.callback = callback;
        }
    }
}
