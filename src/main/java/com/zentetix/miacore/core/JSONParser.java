package com.zentetix.miacore.core;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes JSON with Gson. Nested objects parse to LinkedTreeMap and arrays to ArrayList.
 */
public class JSONParser {

    private static final JSONParser instance = new JSONParser();
    private final Gson gson = new Gson();

    public static JSONParser getInstance() {
        return instance;
    }

    public <T> T parse(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * org.json values are written as their own text; anything else through Gson.
     */
    public String encode(Object object) {
        if (object instanceof JSONObject || object instanceof JSONArray) {
            return object.toString();
        }
        return gson.toJson(object);
    }
}
