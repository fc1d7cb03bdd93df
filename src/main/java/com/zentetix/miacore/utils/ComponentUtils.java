package com.zentetix.miacore.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a component's layout keys from its "layout_params": width, height (dp, or match_parent /
 * wrap_content), weight, margin_left|top|right|bottom (dp), visibility, align and placement.
 * Sizes come back in pixels.
 */
public class ComponentUtils {

    /**
     * Width in px, -1 for match_parent (also the default), -2 for wrap_content.
     */
    public static float getWidth(Context context, JSONObject component) {
        return getSize(context, component, "width", ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Height in px, -1 for match_parent, -2 for wrap_content (also the default).
     */
    public static float getHeight(Context context, JSONObject component) {
        return getSize(context, component, "height", ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Share of the screen height among weighted components; 0 (no weight) by default.
     */
    public static float getWeight(JSONObject component) {
        return getNumber(component, "weight", 0f);
    }

    public static float getMarginLeft(Context context, JSONObject component) {
        return getNumber(component, "margin_left", 0f) * density(context);
    }

    public static float getMarginTop(Context context, JSONObject component) {
        return getNumber(component, "margin_top", 0f) * density(context);
    }

    public static float getMarginRight(Context context, JSONObject component) {
        return getNumber(component, "margin_right", 0f) * density(context);
    }

    public static float getMarginBottom(Context context, JSONObject component) {
        return getNumber(component, "margin_bottom", 0f) * density(context);
    }

    /**
     * "gone" and "invisible" give View.GONE and View.INVISIBLE; anything else View.VISIBLE.
     */
    public static int getVisibility(JSONObject component) {
        String visibility = layoutParams(component).optString("visibility");
        if (visibility.equalsIgnoreCase("gone")) return View.GONE;
        if (visibility.equalsIgnoreCase("invisible")) return View.INVISIBLE;
        return View.VISIBLE;
    }

    /**
     * Alignment words (left, right, top, bottom, center, center_horizontal, center_vertical)
     * joined by "|", "_", "-" or spaces, as Gravity flags; -1 (no gravity set) when absent.
     */
    public static int getAlign(JSONObject component) {
        String align = layoutParams(component).optString("align").toLowerCase();
        if (align.length() == 0) return -1;
        String[] words = align.split("[|_\\-\\s]+");
        int gravity = Gravity.NO_GRAVITY;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            String next = i + 1 < words.length ? words[i + 1] : "";
            if (word.equals("left")) gravity |= Gravity.LEFT;
            else if (word.equals("right")) gravity |= Gravity.RIGHT;
            else if (word.equals("top")) gravity |= Gravity.TOP;
            else if (word.equals("bottom")) gravity |= Gravity.BOTTOM;
            else if (word.equals("center") && next.equals("horizontal")) {
                gravity |= Gravity.CENTER_HORIZONTAL;
                i++;
            } else if (word.equals("center") && next.equals("vertical")) {
                gravity |= Gravity.CENTER_VERTICAL;
                i++;
            } else if (word.equals("center")) gravity |= Gravity.CENTER;
        }
        return gravity;
    }

    /**
     * "sticky_top", "sticky_bottom", or "" for the scrolling content.
     */
    public static String getPlacement(JSONObject component) {
        return layoutParams(component).optString("placement");
    }

    /**
     * The first direct child in component's "components" with that name (ignoring case), or null.
     */
    public static JSONObject getChildComponentByName(JSONObject component, String name) {
        JSONArray childs = component == null ? null : component.optJSONArray("components");
        if (childs == null || name == null) return null;
        for (int i = 0; i < childs.length(); i++) {
            JSONObject child = childs.optJSONObject(i);
            if (child != null && name.equalsIgnoreCase(child.optString("name")))
                return child;
        }
        return null;
    }

    private static JSONObject layoutParams(JSONObject component) {
        JSONObject layoutParams = component == null ? null : component.optJSONObject("layout_params");
        return layoutParams == null ? new JSONObject() : layoutParams;
    }

    private static float getSize(Context context, JSONObject component, String key, int defaultValue) {
        String value = layoutParams(component).optString(key);
        if (value.equalsIgnoreCase("match_parent")) return ViewGroup.LayoutParams.MATCH_PARENT;
        if (value.equalsIgnoreCase("wrap_content")) return ViewGroup.LayoutParams.WRAP_CONTENT;
        float dp = getNumber(component, key, Float.NaN);
        return Float.isNaN(dp) ? defaultValue : dp * density(context);
    }

    // Numbers may be given as JSON numbers or as strings.
    private static float getNumber(JSONObject component, String key, float defaultValue) {
        try {
            return Float.parseFloat(layoutParams(component).optString(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static float density(Context context) {
        return context == null ? 1f : context.getResources().getDisplayMetrics().density;
    }
}
