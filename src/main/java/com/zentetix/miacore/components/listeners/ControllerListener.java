package com.zentetix.miacore.components.listeners;

import com.zentetix.miacore.components.base.MIABaseContainer;

/**
 * Told when the components of a container, or of a child container, are ready.
 */
public interface ControllerListener {

    void onComponentsReady();

    void onChildComponentsReady(MIABaseContainer child);

    boolean isChildController();
}
