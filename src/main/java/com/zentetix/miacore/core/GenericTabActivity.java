package com.zentetix.miacore.core;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import com.zentetix.miacore.permissions.PermissionManager;
import com.zentetix.miacore.utils.Utils;

/**
 * Base of the tab bar home. onCreate sets the shared fields before the subclass uses them; the
 * subclass creates its own GPSTracker.
 */
public class GenericTabActivity extends TabActivity {

    protected static TabActivity activity;

    protected Context mContext;

    protected float density;

    protected AppPreference mAppPreference;

    protected GPSTracker gps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mContext = this;
        density = Utils.getDensity(this);
        mAppPreference = AppPreference.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Android's answer to a permission request goes on to the PermissionManager that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
