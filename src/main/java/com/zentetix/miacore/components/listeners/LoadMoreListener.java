package com.zentetix.miacore.components.listeners;

import android.view.View;

import org.json.JSONObject;

/**
 * Given by a list to its load-more child, which watches the target view and asks for the next page.
 */
public interface LoadMoreListener {

    View onLoadMoreTargetRequested();

    void onLoadMore();

    boolean hasReachedBottom();

    /**
     * True when the model (or the list's own model, for null) names a next page.
     */
    boolean needsLoadMore(JSONObject dataModel);
}
