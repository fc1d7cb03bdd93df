package com.zentetix.miacore.components.listeners;

/**
 * Told when a component's view is shown or hidden for the first time.
 */
public interface UIListener {

    void onFirstTimeVisible();

    void onFirstTimeGone();
}
