/*
 * Constructs the left drawer menu container; each call returns a new object, and no view exists
 * until createView is called on it.
 */
package com.zentetix.miacore.core;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the left drawer menu.
 */
public class MIAMenuContainerFactory {

    public static MIABaseMenuSlidingContainer getContent(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers,
                                                         Activity activity, MIABaseMenuSlidingContainer.OnMenuListener listener,
                                                         int lastPosition) {
        // A lastPosition outside the section list, such as -1, leaves every row unmarked, because
        // styleView marks only the row whose index matches.
        return new MIABaseMenuSlidingContainer(controllers, activity, listener, lastPosition);
    }
}
