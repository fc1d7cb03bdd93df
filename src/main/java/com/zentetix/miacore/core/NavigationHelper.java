package com.zentetix.miacore.core;

import android.app.Activity;
import android.content.Intent;

import com.zentetix.miacore.components.navbar.NavBarAction;
import com.zentetix.miacore.utils.Utils;

/**
 * Navigation style (setting navigation_type) and the place of a screen in it.
 */
public class NavigationHelper {

    public static boolean isMenuNavigation() {
        return IPConstants.getKeySafely("navigation_type").equalsIgnoreCase("menu");
    }

    public static boolean isTabBarNavigation() {
        return IPConstants.getKeySafely("navigation_type").equalsIgnoreCase("tabbar");
    }

    public static boolean isChildContainer(Activity activity) {
        return activity != null && isChildContainer(activity.getIntent());
    }

    /**
     * A screen is a child (pushed over another one) when its intent says isChild true, unless it
     * also says isNotChild true.
     */
    public static boolean isChildContainer(Intent intent) {
        if (intent == null || isTrue(Utils.getBundleValue(intent, "isNotChild"))) {
            return false;
        }
        return isTrue(Utils.getBundleValue(intent, "isChild"));
    }

    /**
     * The navbar's left button: back on a child screen, else the menu.
     */
    public static NavBarAction getLeftAction(Activity activity) {
        return isChildContainer(activity) ? NavBarAction.LEFT_BUTTON_ACTION_BACK : NavBarAction.LEFT_BUTTON_ACTION_MENU;
    }

    private static boolean isTrue(Object value) {
        return value != null && value.toString().equalsIgnoreCase("true");
    }
}
