package com.zentetix.miacore.permissions;

/**
 * A runtime permission named by its Android name, e.g. android.permission.ACCESS_FINE_LOCATION.
 */
public class Permission {

    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
