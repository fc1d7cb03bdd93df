package com.zentetix.miacore.components.recycler.sections;

import com.zentetix.miacore.components.recycler.MIARecyclerViewConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Groups a list's rows into sections when its configuration names a section key: one section
 * header row per value, in the order the values first appear, each followed by its items. The list
 * header row stays first and the footer row last.
 */
public class MIAListSectionWrapper {

    private final MIARecyclerViewConfiguration configuration;

    public MIAListSectionWrapper(MIARecyclerViewConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the model with its "data" regrouped, or the model as it is when there is no section
     * key or no data. Section header rows hold the value under the section key and under "title",
     * the id "section_" + value under the comparison key, and "from": "header" (full width, not
     * clickable). Section rows already in the data are dropped and made again.
     */
    public JSONObject getAdaptedData(JSONObject dataModel) {
        String key = configuration.getSectionKey();
        JSONArray data = dataModel != null ? dataModel.optJSONArray("data") : null;
        if (key.length() == 0 || data == null) {
            return dataModel;
        }

        JSONArray adapted = new JSONArray();
        JSONObject footer = null;
        LinkedHashMap<String, JSONArray> sections = new LinkedHashMap<>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null || item.optString("from").equalsIgnoreCase("header")) {
                continue;
            }
            String id = item.optString("uniqueid");
            if (id.equals("456123")) {
                adapted.put(item);
            } else if (id.equals("321654")) {
                footer = item;
            } else {
                String value = item.optString(key);
                if (!sections.containsKey(value)) {
                    sections.put(value, new JSONArray());
                }
                sections.get(value).put(item);
            }
        }

        try {
            for (Map.Entry<String, JSONArray> section : sections.entrySet()) {
                JSONObject row = new JSONObject();
                row.put(key, section.getKey());
                row.put("title", section.getKey());
                row.put(configuration.getComparisonKey(), "section_" + section.getKey());
                row.put("from", "header");
                adapted.put(row);
                for (int i = 0; i < section.getValue().length(); i++) {
                    adapted.put(section.getValue().opt(i));
                }
            }

            if (footer != null) {
                adapted.put(footer);
            }

            dataModel.put("data", adapted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataModel;
    }
}
