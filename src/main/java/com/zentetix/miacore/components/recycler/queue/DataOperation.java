package com.zentetix.miacore.components.recycler.queue;

import org.json.JSONObject;

/**
 * One step of a list's data queue: onWork runs off the main thread, then onComplete gets its
 * result on the main thread.
 */
public interface DataOperation {

    JSONObject onWork();

    void onComplete(JSONObject dataModel);
}
