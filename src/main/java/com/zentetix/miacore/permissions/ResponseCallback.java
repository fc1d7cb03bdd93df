package com.zentetix.miacore.permissions;

import java.util.ArrayList;

/**
 * Answer to a PermissionManager request.
 */
public interface ResponseCallback {

    /**
     * @param groupsRequested permission groups of the permissions that were asked for
     * @param granted permissions the app holds now
     * @param denied permissions the user refused
     */
    void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied);
}
