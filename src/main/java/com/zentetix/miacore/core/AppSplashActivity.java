/*
 * Picks the first screen at launch and hands off to it. Tab-bar navigation goes straight to
 * AppTabBarActivity. Otherwise the start-up controller's instance id, or failing that the first
 * section's, is turned into an Intent through NavigationFactory.
 */
package com.zentetix.miacore.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentetix.miacore.utils.ConfigurationUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launcher: opens the tab bar for tab-bar navigation, else the start-up controller's screen (the
 * first section when none is marked), then finishes.
 */
public class AppSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (NavigationHelper.isTabBarNavigation()) {
            intent = new Intent(this, AppTabBarActivity.class);
        } else {
            String instanceId = ConfigurationUtils.getStartUpControllerInstanceId(this, SQLiteHelper.getInstance(this).getControllers());
            if (instanceId == null) {
                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> sections = NavigationFactory.getInstance().getControllers(this);
                // An empty section list leaves instanceId null, and that null is passed on to
                // getIntentByInstance as it is.
                instanceId = sections.isEmpty() ? null : sections.get(0).get("instance_id");
            }
            intent = NavigationFactory.getInstance().getIntentByInstance(this, instanceId);
        }

        // When no intent results, nothing is started, but the splash still finishes.
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
