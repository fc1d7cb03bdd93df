package com.zentetix.miauikit;

/**
 * State of a MIA UI kit view. No state is defined yet.
 */
public enum MIAUIKitViewState {
}
