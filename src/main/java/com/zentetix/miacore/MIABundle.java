package com.zentetix.miacore;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.zentetix.miacore.core.IPConstants;
import com.zentetix.miacore.core.SQLiteHelper;
import com.zentetix.miacore.core.SettingsManager;

/**
 * The framework's Application: loads the shipped app data (assets/app_config.json) into the app
 * database once and fills the settings.
 */
public class MIABundle extends Application {

    private static MIABundle instance;

    static {
        // Cells find their views by tag, so Glide keeps its requests under an id of its own.
        ViewTarget.setTagId(R.id.glide_request);
    }

    public static MIABundle getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SQLiteHelper helper = SQLiteHelper.getInstance(this);
        helper.importConfigurationIfEmpty();
        IPConstants.app_settings.clear();
        IPConstants.app_settings.putAll(helper.getSettings());

        SettingsManager.createInstance(this);
    }
}
