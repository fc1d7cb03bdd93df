package com.zentetix.miacore.components.listeners;

import org.json.JSONObject;

/**
 * Given by the header child to its list.
 */
public interface RecyclerViewHeaderListener {

    /**
     * Returns the header row ({"uniqueid": "456123", ...}) to put first in the list data.
     */
    JSONObject onRecyclerViewHeaderTargetRequested();
}
