package com.zentetix.miacore.components.recycler.sections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a list's bindings ("args.bindings": [{"data": item key, "view": view tag}]) and the values
 * they name from an item.
 */
public class MIAListDataExtractor {

    private final JSONArray bindings;

    public MIAListDataExtractor(JSONObject component) {
        JSONObject args = component != null ? component.optJSONObject("args") : null;
        JSONArray given = args != null ? args.optJSONArray("bindings") : null;
        bindings = given != null ? given : new JSONArray();
    }

    public JSONArray getBindings() {
        return bindings;
    }

    /**
     * The item's value at key, or null (also for JSON null). A dotted key that is not itself a key
     * of the item walks nested objects: "prices.EUR" reads item.prices.EUR.
     */
    public static Object getValue(JSONObject item, String key) {
        if (item == null || key == null) {
            return null;
        }
        Object value = item.opt(key);
        if (value == null && key.contains(".")) {
            value = item;
            for (String part : key.split("\\.")) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(part) : null;
            }
        }
        return value == JSONObject.NULL ? null : value;
    }
}
