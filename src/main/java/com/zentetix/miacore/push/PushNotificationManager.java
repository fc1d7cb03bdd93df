/*
 * Plain stand-in for the push service: no push server is reached and no device is registered.
 * It only asks Android for the permission to show notifications and reports the answer.
 */
package com.zentetix.miacore.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.zentetix.miacore.permissions.Permission;
import com.zentetix.miacore.permissions.PermissionManager;
import com.zentetix.miacore.permissions.ResponseCallback;

import java.util.ArrayList;

public class PushNotificationManager {

    private Context context;

    private PushNotificationManagerCallback callback;

    /**
     * @param options settings for the push service; unused by this stand-in
     */
    public PushNotificationManager(Context context, Object options) {
        this.context = context;
    }

    public void setCallback(PushNotificationManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for POST_NOTIFICATIONS on API 33 and later when it is not held, then tells the
     * callback whether notifications may be shown.
     */
    public void requirePermission() {
        if (Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            onRequestDone(true);
        } else if (context instanceof Activity) {
            PermissionManager.getInstance().buildRequest((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    new ResponseCallback() {
                        @Override
                        public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                            onRequestDone(granted.size() > 0);
                        }
                    });
        } else {
            onRequestDone(false);
        }
    }

    private void onRequestDone(boolean result) {
        if (callback != null) {
            callback.onRequestDone(result);
        }
    }

    public interface PushNotificationManagerCallback {
        void onRequestDone(boolean result);
    }
}
