package com.zentetix.miacore.components.recycler;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list's settings, read once from its component "args". Sizes are given in dp and kept in px.
 * Rows and columns are the grid visible at once and may be fractional (2.5 shows half a cell).
 */
public class MIARecyclerViewConfiguration {

    public enum Direction {
        VERTICAL,
        HORIZONTAL
    }

    private final Direction direction;
    private final float rows;
    private final float columns;
    // top, left, bottom, right
    private final float[] edgeInsets = new float[4];
    private final float interLineSpacing;
    private final float interItemSpacing;
    private final boolean scrollingEnabled;
    private final boolean pagingEnabled;
    private final boolean editingEnabled;
    private final boolean multiSelectionEnabled;
    private final String comparisonKey;
    private final String sectionKey;

    public MIARecyclerViewConfiguration(Context context, JSONObject component) {
        JSONObject args = component != null && component.optJSONObject("args") != null ? component.optJSONObject("args") : new JSONObject();
        float density = context.getResources().getDisplayMetrics().density;

        direction = "horizontal".equalsIgnoreCase(args.optString("direction")) ? Direction.HORIZONTAL : Direction.VERTICAL;
        rows = Math.max(1f, (float) args.optDouble("rows", 1));
        columns = Math.max(1f, (float) args.optDouble("columns", 1));

        JSONArray insets = args.optJSONArray("edge_insets");
        for (int i = 0; insets != null && i < 4; i++) {
            edgeInsets[i] = (float) insets.optDouble(i, 0) * density;
        }

        interLineSpacing = (float) args.optDouble("inter_line_spacing", 0) * density;
        interItemSpacing = (float) args.optDouble("inter_item_spacing", 0) * density;
        scrollingEnabled = flag(args, "scrolling_enabled", true);
        pagingEnabled = flag(args, "paging_enabled", false);
        editingEnabled = flag(args, "editing_enabled", false);
        multiSelectionEnabled = flag(args, "multi_selection_enabled", false);
        comparisonKey = args.optString("comparison_key", "uniqueid");
        sectionKey = args.optString("section_key", "");
    }

    // true, "true", "1" and "YES" (any case) switch a setting on; a missing or empty value keeps the default.
    private static boolean flag(JSONObject args, String key, boolean fallback) {
        String value = args.optString(key, "");
        if (value.length() == 0) {
            return fallback;
        }
        return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
    }

    public Direction getDirection() {
        return direction;
    }

    public float getRows() {
        return rows;
    }

    public float getColumns() {
        return columns;
    }

    public float[] getEdgeInsets() {
        return edgeInsets;
    }

    public float getInterLineSpacing() {
        return interLineSpacing;
    }

    public float getInterItemSpacing() {
        return interItemSpacing;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    public boolean isMultiSelectionEnabled() {
        return multiSelectionEnabled;
    }

    public String getComparisonKey() {
        return comparisonKey;
    }

    /**
     * The item key whose values group the rows under section header rows; "" for no sections.
     */
    public String getSectionKey() {
        return sectionKey;
    }
}
