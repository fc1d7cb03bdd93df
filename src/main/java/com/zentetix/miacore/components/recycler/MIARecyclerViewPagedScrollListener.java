package com.zentetix.miacore.components.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * When a scroll comes to rest, glides the list to the nearest multiple of the page step along its
 * orientation.
 */
public class MIARecyclerViewPagedScrollListener extends RecyclerView.OnScrollListener {

    private final int pageStep;

    public MIARecyclerViewPagedScrollListener(int pageStep) {
        this.pageStep = pageStep;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || pageStep <= 0) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        int offset = horizontal ? recyclerView.computeHorizontalScrollOffset() : recyclerView.computeVerticalScrollOffset();
        int delta = Math.round((float) offset / pageStep) * pageStep - offset;

        // Once snapped the delta is 0, so the idle state that follows the glide stops here.
        if (delta != 0) {
            recyclerView.smoothScrollBy(horizontal ? delta : 0, horizontal ? 0 : delta);
        }
    }
}
