package com.zentetix.miacore.components.listeners;

import com.zentetix.miacore.components.base.MIABaseComponent;

/**
 * Told when a component's visibility changes.
 */
public interface ComponentsVisibilityListener {

    void onComponentVisibilityChanged(MIABaseComponent component);
}
