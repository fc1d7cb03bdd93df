package com.zentetix.miacore.utils;

import com.google.gson.internal.LinkedTreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between org.json values, Gson's parsed maps and Java collections.
 */
public class JSONUtils {

    /**
     * @return a new array without the item at index
     */
    public static JSONArray removeFromJSONArray(JSONArray array, int index) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /**
     * @return a new array with value inserted at index
     */
    public static JSONArray insertIntoJSONArrayAt(int index, JSONArray array, JSONObject value) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i == index) {
                result.put(value);
            }
            result.put(array.opt(i));
        }
        if (index >= array.length()) {
            result.put(value);
        }
        return result;
    }

    /**
     * Nested objects become HashMaps and nested arrays ArrayLists; JSONObject.NULL becomes null.
     */
    public static ArrayList<Object> JSONArrayToArrayList(JSONArray array) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.opt(i)));
        }
        return list;
    }

    /**
     * Only the top level is converted: nested values (Gson's ArrayList and LinkedTreeMap) are kept
     * as they are, as CartFragment reads them.
     */
    public static JSONObject HashMapToJSONObject(HashMap<String, Object> map) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            put(object, entry.getKey(), entry.getValue());
        }
        return object;
    }

    /**
     * Nested maps become JSONObjects and nested lists JSONArrays, at every depth.
     */
    public static JSONObject LinkedTreeMapToJSONObject(LinkedTreeMap<?, ?> map) {
        return (JSONObject) toJSON(map);
    }

    private static Object toJSON(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(object, String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJSON(item));
            }
            return array;
        }
        return value != null ? value : JSONObject.NULL;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            return JSONArrayToArrayList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // Only a non-finite number is refused; that entry is left out.
            e.printStackTrace();
        }
    }
}
