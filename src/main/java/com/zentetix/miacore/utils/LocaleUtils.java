package com.zentetix.miacore.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Gives the locale the app runs in.
 */
public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    public Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
