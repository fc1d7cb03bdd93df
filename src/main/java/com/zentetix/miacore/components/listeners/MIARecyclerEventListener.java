package com.zentetix.miacore.components.listeners;

import android.view.View;

/**
 * Row events that a list adapter reports to its list component.
 */
public interface MIARecyclerEventListener {

    /**
     * v is the row view, a direct child of the RecyclerView.
     */
    void onItemViewClicked(View v);

    void onItemRemoved(int position);

    void onItemPinned(int position, boolean toLeft);

    void onItemUnpinned(int position);

    /**
     * v is the view tagged "action" inside the row's cell.
     */
    void onActionItem(View v, int position);
}
