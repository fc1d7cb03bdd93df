package com.zentetix.giustashoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;

import com.zentetix.miacore.Screens;
import com.zentetix.miacore.core.AppSplashActivity;
import com.zentetix.miacore.core.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import shopbuilder.ShopServer;

/**
 * The README's start command, not a test (its name keeps it out of the normal run): with the shop
 * stand-in running, launches AppSplashActivity as Android would, follows it to the home and prints
 * the texts the home shows. Robolectric never creates a tab's activity, so the current tab's
 * intent is started on its own, and its product list is waited for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer shop = ShopServer.start();
        try {
            Activity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
            Intent homeIntent = shadowOf(splash).getNextStartedActivity();
            Activity home = Screens.start(Class.forName(homeIntent.getComponent().getClassName()).asSubclass(Activity.class), homeIntent).get();
            System.out.println("Home (" + home.getClass().getSimpleName() + "): " + Screens.texts(home.getWindow().getDecorView()));

            TabHost tabHost = (TabHost) home.findViewById(android.R.id.tabhost);
            if (tabHost != null) {
                Intent tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
                home = Screens.start(ComponentContainer.class, tab).get();
            }
            final RecyclerView list = (RecyclerView) home.getWindow().getDecorView().findViewWithTag("listView");
            if (list != null) {
                Screens.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                    }
                });
            }
            System.out.println("Home screen (" + home.getIntent().getStringExtra("instance_id") + "): " + Screens.texts(home.getWindow().getDecorView()));
        } finally {
            shop.stop();
        }
    }
}
