package com.zentetix.miacore.components;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Walks the "components" tree of a screen configuration depth-first, parent before its children
 * (found under each component's own "components").
 */
public class ComponentMapper {

    private static final ComponentMapper instance = new ComponentMapper();

    public interface MapperCallbacks {
        void onComponentFound(JSONObject component, int depth, String uid);
    }

    public static ComponentMapper getInstance() {
        return instance;
    }

    /**
     * Reports every component with its depth (0 for top-level ones) and its uid: the configured
     * "uid", else its 1-based position path, e.g. "1" for the first top-level component and "1.2"
     * for its second child. The reported objects are the configuration's own, not copies.
     */
    public void mapComponentWrapper(JSONObject configuration, MapperCallbacks callbacks) {
        if (configuration != null && callbacks != null)
            map(configuration.optJSONArray("components"), 0, "", callbacks);
    }

    private void map(JSONArray components, int depth, String prefix, MapperCallbacks callbacks) {
        if (components == null) return;
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.optJSONObject(i);
            if (component == null) continue;
            String position = prefix + (i + 1);
            String uid = component.optString("uid").length() > 0 ? component.optString("uid") : position;
            callbacks.onComponentFound(component, depth, uid);
            map(component.optJSONArray("components"), depth + 1, position + ".", callbacks);
        }
    }
}
