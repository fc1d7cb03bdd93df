package com.zentetix.miacore.core;

import android.graphics.Color;

/**
 * Parses colours: hex with or without '#' ("eeeeee", "#eeeeee", "#aarrggbb") and Android's named
 * colours. Anything else throws an unchecked exception (IllegalArgumentException, or
 * StringIndexOutOfBoundsException for "").
 */
public class ColorParser {

    public static int parseColor(String value) {
        String color = value.trim();
        if (color.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            color = "#" + color;
        }
        return Color.parseColor(color);
    }
}
