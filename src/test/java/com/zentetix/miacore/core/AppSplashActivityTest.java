package com.zentetix.miacore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSplashActivityTest {

    /** Launches the splash as Android does; returns the intent it started, after checking it finished. */
    private static Intent splash() {
        Activity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheHomeOfTheNavigationType() {
        // shipped tab-bar navigation: the tab bar home, one item per section, titled from the settings
        Intent home = splash();
        assertEquals(AppTabBarActivity.class.getName(), home.getComponent().getClassName());
        AppTabBarActivity tabBar = Screens.start(AppTabBarActivity.class, home).get();
        assertEquals(Arrays.asList("SHOP", "ACCOUNT", "ORDERS"), Screens.texts(tabBar.findViewById(R.id.navigator)));

        // menu navigation: the start-up controller's screen; none is marked, so the first section's
        IPConstants.app_settings.put("navigation_type", "menu");
        home = splash();
        assertEquals(ComponentContainer.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("instance_id"));
    }
}
