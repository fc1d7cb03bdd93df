package com.zentetix.miacore.components.context;

import android.content.Intent;

import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.utils.ConfigurationUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context of a screen: the JSON object it was opened with (intent extra "context_args"),
 * e.g. the list row a detail screen shows.
 */
public class ContextManager {

    private final JSONObject context = new JSONObject();

    public ContextManager() {
    }

    /**
     * Gives the container a manager built from its activity's intent.
     */
    public static void load(MIABaseContainer container) {
        container.setContextManager(getFromIntent(container.getActivity().getIntent()));
    }

    public static ContextManager getFromIntent(Intent intent) {
        ContextManager contextManager = new ContextManager();
        if (intent != null)
            contextManager.addAll(ConfigurationUtils.getContext(intent));
        return contextManager;
    }

    public JSONObject get() {
        return context;
    }

    /**
     * Copies every key of values in, replacing keys already present.
     */
    public void addAll(JSONObject values) {
        if (values == null) return;
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                context.put(key, values.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
