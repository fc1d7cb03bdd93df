package com.zentetix.miacore.logger;

/**
 * Log channels.
 */
public enum Channel {
    DEBUG
}
