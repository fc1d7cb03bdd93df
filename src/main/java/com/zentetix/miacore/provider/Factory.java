package com.zentetix.miacore.provider;

import java.util.HashMap;

/**
 * Gives one shared instance per class, made with its no-arg constructor on first use.
 */
public class Factory {

    private static final HashMap<Class<?>, Object> instances = new HashMap<>();

    public static synchronized <T> T of(Class<T> cls) {
        Object instance = instances.get(cls);
        if (instance == null) {
            try {
                instance = cls.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            instances.put(cls, instance);
        }
        return cls.cast(instance);
    }
}
