package com.zentetix.miacore.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Localizes keys through the app's string resources.
 */
public class StringUtils {

    /**
     * @return the string resource named normalizeForLocalization(key) in the app package, or the
     * key itself when there is none. A name not starting with a letter or '_' (such as "" or "42")
     * is no resource name, and getIdentifier would read "42" as the id 42.
     */
    public static String localizeRaw(Context context, String key) {
        String name = normalizeForLocalization(key);
        int id = name.matches("[a-z_].*") ? context.getResources().getIdentifier(name, "string", context.getPackageName()) : 0;
        return id != 0 ? context.getString(id) : key;
    }

    public static String localize(Context context, String key) {
        return localizeRaw(context, key);
    }

    /**
     * Lower-cases the key and replaces every character other than a-z, 0-9 and '_' with '_', so
     * it can be a resource name.
     */
    public static String normalizeForLocalization(String key) {
        return key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }
}
