package com.zentetix.miacore.components.listeners;

import org.json.JSONObject;

/**
 * Given by the load-more child to its list. The list calls it when it appends the footer row.
 */
public interface LoadMoreInsertedListener {

    /**
     * Returns the footer row ({"uniqueid": "321654", ...}) to append to the list data.
     */
    JSONObject notifyBottomViewInserted();
}
