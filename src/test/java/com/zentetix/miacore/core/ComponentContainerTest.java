/*
 * Robolectric tests of the container screen's left navbar button and side-menu drawer under menu
 * and other navigation types. start writes navigation_type into the shared app_settings before
 * launching, so the value is in place when the screen is built, and can mark the screen as a
 * child. slide runs the drawer's animation to its end, and choose opens the menu with the left
 * button and taps one section row, checking that the drawer opens and then closes. Rows 1 and 2 of
 * the configured sections are "account" and "orders".
 */
package com.zentetix.miacore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ComponentContainerTest {

    /**
     * child adds the isChild extra, which the last tests show locks the menu closed and makes the
     * left button finish the screen.
     */
    private static ComponentContainer start(String navigationType, boolean child) throws Exception {
        IPConstants.app_settings.put("navigation_type", navigationType);
        Intent intent = Screens.screen("root", new JSONObject());
        if (child) {
            intent.putExtra("isChild", true);
        }
        return Screens.start(intent).get();
    }

    /**
     * Searching the window's decor view also reaches the navbar and the drawer's rows.
     */
    private static View tagged(ComponentContainer activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static DrawerLayout drawer(ComponentContainer activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Runs the drawer's open or close animation to its end. */
    private static void slide(ComponentContainer activity) {
        // Sixty rounds of computeScroll, each with 20 ms of main-looper time, give 1.2 s of
        // animation; computeScroll is called directly because nothing draws the views in this
        // test.
        for (int i = 0; i < 60; i++) {
            drawer(activity).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Screens.settle();
    }

    /** Opens the menu with the navbar's left button and taps the section row at position. */
    private static void choose(ComponentContainer activity, int position) {
        tagged(activity, "navbar_left_button").performClick();
        slide(activity);
        assertTrue(drawer(activity).isDrawerOpen(Gravity.LEFT));
        // Section rows are tagged "menu_item_" plus their position.
        tagged(activity, "menu_item_" + position).performClick();
        slide(activity);
        assertFalse(drawer(activity).isDrawerOpen(Gravity.LEFT));
    }

    /**
     * Reads the instance id of the fragment shown in fragmentContainer, that is the section
     * currently on screen.
     */
    private static String shownInstance(ComponentContainer activity) {
        return ((MIABaseContainer) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getInstanceId();
    }

    @Test
    public void menuSectionOpensItsScreenOrTheLoginWhenLocked() throws Exception {
        ComponentContainer activity = start("menu", false);
        // A root screen with menu navigation leaves the drawer unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer(activity).getDrawerLockMode(Gravity.LEFT));

        // Row 1 opens "account" in place: the navbar shows its title and no activity starts.
        choose(activity, 1);
        assertEquals("account", shownInstance(activity));
        assertTrue(Screens.texts(activity.findViewById(R.id.navbar_container)).contains("Account"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // "orders" has_login YES: signed out, the login screen opens with the chosen section
        choose(activity, 2);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginViewController.class.getName(), login.getComponent().getClassName());
        // The extras carry the row index, the section's instance and the opening screen's name,
        // and mark the login as not a child.
        assertEquals(2, login.getIntExtra("login_locked_index", -1));
        assertEquals("orders", login.getStringExtra("login_locked_instance"));
        assertEquals("ComponentContainer", login.getStringExtra("login_locked_activity"));
        assertTrue(login.getBooleanExtra("isNotChild", false));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The mask checks only that both flags are set; other flags may be present.
        assertEquals(flags, login.getFlags() & flags);

        // signed in, the same section opens in place
        SessionProvider.setSessionToken(activity, "token");
        choose(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("orders", shownInstance(activity));
    }

    @Test
    public void backClosesTheMenuThenPopsThenFinishes() throws Exception {
        ComponentContainer activity = start("menu", false);
        // A blank fragment on the back stack gives the second back press something to pop.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "pushed").addToBackStack(null).commit();
        Screens.settle();
        tagged(activity, "navbar_left_button").performClick();
        slide(activity);

        // Back first only closes the open drawer and leaves the one stack entry in place.
        activity.onBackPressed();
        slide(activity);
        assertFalse(drawer(activity).isDrawerOpen(Gravity.LEFT));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The second back pops the entry without finishing, and only the third, with an empty
        // stack, finishes.
        activity.onBackPressed();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void childScreenLeftButtonGoesBackAndItsMenuIsLocked() throws Exception {
        // A child screen's drawer is locked closed and its left button finishes it instead of
        // opening a menu.
        ComponentContainer activity = start("menu", true);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer(activity).getDrawerLockMode(Gravity.LEFT));
        tagged(activity, "navbar_left_button").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rootScreenWithoutMenuNavigationHasNoMenu() throws Exception {
        // Tab-bar navigation gives a root screen no menu: drawer locked, left button GONE and no
        // row tagged "menu_item_0".
        ComponentContainer activity = start("tabbar", false);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer(activity).getDrawerLockMode(Gravity.LEFT));
        assertEquals(View.GONE, tagged(activity, "navbar_left_button").getVisibility());
        assertNull(tagged(activity, "menu_item_0"));
    }
}
