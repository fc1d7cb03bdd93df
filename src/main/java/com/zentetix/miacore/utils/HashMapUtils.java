/*
 * Copies a Gson-parsed map tree into HashMaps and ArrayLists by recursion: toHashMap turns each
 * key into a string and passes each value to convert, which recurses into maps and lists and
 * leaves every other value unchanged.
 */
package com.zentetix.miacore.utils;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts Gson's parsed maps to plain HashMaps.
 */
public class HashMapUtils {

    /**
     * Nested maps become HashMaps and nested lists ArrayLists, at every depth.
     */
    public static HashMap<String, Object> linkedTreeMapToHashMap(LinkedTreeMap<String, Object> map) {
        return toHashMap(map);
    }

    private static HashMap<String, Object> toHashMap(Map<?, ?> map) {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf makes every key a string; e.g. a key 1 becomes "1".
            result.put(String.valueOf(entry.getKey()), convert(entry.getValue()));
        }
        return result;
    }

    private static Object convert(Object value) {
        if (value instanceof Map) {
            return toHashMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item));
            }
            return list;
        }
        // Strings, numbers, booleans and null are returned as the same objects, not copied.
        return value;
    }
}
