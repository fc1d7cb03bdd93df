/*
 * Keeps one process-wide FontManager bound to the application context. Each name's Typeface is
 * cached in a map, so the fonts folder is listed and the file read only the first time a name is
 * asked for. Both methods are synchronized, so concurrent callers share the one instance and its
 * cache.
 */
package com.zentetix.miacore.core;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads typefaces from assets/fonts. A name matches a file as given or with ".ttf" added, in any
 * case; an unknown name gives Typeface.DEFAULT.
 */
public class FontManager {

    private static final String FONTS_DIR = "fonts";
    private static FontManager instance;

    private final Context context;
    private final HashMap<String, Typeface> fonts = new HashMap<>();

    private FontManager(Context context) {
        this.context = context;
    }

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Typeface getFont(String name) {
        Typeface font = fonts.get(name);
        if (font == null) {
            font = Typeface.DEFAULT;
            try {
                for (String file : context.getAssets().list(FONTS_DIR)) {
                    // For name "Roboto", both "roboto" and "ROBOTO.TTF" match; the first match in
                    // listing order wins.
                    if (file.equalsIgnoreCase(name) || file.equalsIgnoreCase(name + ".ttf")) {
                        font = Typeface.createFromAsset(context.getAssets(), FONTS_DIR + "/" + file);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Misses are cached too, including an IOException while listing, so an unknown name
            // keeps giving Typeface.DEFAULT without the folder being listed again.
            fonts.put(name, font);
        }
        return font;
    }
}
