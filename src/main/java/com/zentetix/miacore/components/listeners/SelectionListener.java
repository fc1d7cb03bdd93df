package com.zentetix.miacore.components.listeners;

import android.view.View;

import org.json.JSONObject;

/**
 * Called by the list adapter for every bound cell, so the list can show or hide its check mark.
 */
public interface SelectionListener {

    void setItemChecked(View view, JSONObject item);
}
