package com.zentetix.miacore.components.navbar;

/**
 * What the navbar's left button does: go back, or open the menu.
 */
public enum NavBarAction {
    LEFT_BUTTON_ACTION_BACK,
    LEFT_BUTTON_ACTION_MENU
}
