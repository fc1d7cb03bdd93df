package com.zentetix.miacore.core.pulltorefresh;

/**
 * Called when a list is to reload its data from the start.
 */
public interface PullToRefreshListener {

    void onRefresh();
}
