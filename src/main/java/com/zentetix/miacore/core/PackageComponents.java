package com.zentetix.miacore.core;

/**
 * Marks an activity that hosts the package's components. It has no members.
 */
public interface PackageComponents {
}
