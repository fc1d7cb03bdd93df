package com.zentetix.miacore.components;

/**
 * Events a parent screen receives from a container; it is only held by MIABaseContainer.
 */
public interface MIAContainerEvents {
}
