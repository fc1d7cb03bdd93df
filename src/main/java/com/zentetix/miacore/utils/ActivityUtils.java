package com.zentetix.miacore.utils;

/**
 * Remembers the instance ids of the screens last resumed and paused.
 */
public class ActivityUtils {

    private static String lastCCResumed;
    private static String lastCCPaused;

    public static void setLastCCResumed(String instanceId) {
        lastCCResumed = instanceId;
    }

    public static void setLastCCPaused(String instanceId) {
        lastCCPaused = instanceId;
    }
}
