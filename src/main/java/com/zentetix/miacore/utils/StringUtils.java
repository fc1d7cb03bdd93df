package com.zentetix.miacore.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Localizes keys through the app's string resources.
 */
public class StringUtils {

    /**
     * @return the string resource named normalizeForLocalization(key) in the app package, or the
     * key itself when there is none
     */
    public static String localizeRaw(Context context, String key) {
        int id = context.getResources().getIdentifier(normalizeForLocalization(key), "string", context.getPackageName());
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
