package com.zentetix.miacore.core;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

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
}
