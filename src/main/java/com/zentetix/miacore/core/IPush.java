package com.zentetix.miacore.core;

/**
 * Marks an activity that can receive push notifications. It has no members.
 */
public interface IPush {
}
