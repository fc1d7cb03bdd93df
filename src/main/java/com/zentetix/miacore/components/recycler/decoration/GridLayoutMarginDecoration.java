package com.zentetix.miacore.components.recycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between the cells of a grid: columnSpacing between columns (side by side), rowSpacing
 * between rows (one above the other). There is no gap before the first cell or after the last on
 * either axis; the list's edge insets are its padding. Full-span rows (header, footer) get no side
 * gaps.
 */
public class GridLayoutMarginDecoration extends RecyclerView.ItemDecoration {

    private final int columns;
    private final int columnSpacing;
    private final int rowSpacing;

    public GridLayoutMarginDecoration(int columns, int columnSpacing, int rowSpacing) {
        this.columns = Math.max(1, columns);
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;

        // Without a grid manager the cells are taken as filling the given columns in order.
        int spans = columns, index = position % columns, size = 1, line = position / columns;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            spans = ((GridLayoutManager) layoutManager).getSpanCount();
            index = lookup.getSpanIndex(position, spans);
            size = lookup.getSpanSize(position);
            line = lookup.getSpanGroupIndex(position, spans);
        }

        // The cross-axis gap is shared out so every cell of a line loses the same width.
        int cross = horizontal ? rowSpacing : columnSpacing;
        int start = cross * index / spans;
        int end = cross - cross * (index + size) / spans;
        int before = line > 0 ? (horizontal ? columnSpacing : rowSpacing) : 0;

        if (horizontal) {
            outRect.set(before, start, 0, end);
        } else {
            outRect.set(start, before, end, 0);
        }
    }
}
