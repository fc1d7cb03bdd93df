/*
 * Keeps the list's direction, two scroll switches and a fling speed factor, all set from outside,
 * and applies them only when a fling starts; drags are left untouched here.
 */
package com.zentetix.miacore.components.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView whose flings follow the list's direction and scroll switches, scaled by a speed
 * factor (paged lists fling slower, so the page snap takes over sooner).
 */
public class MIARecyclerView extends RecyclerView {

    /**
     * Until a setter runs, the list counts as vertical, both switches are on and the factor 1
     * leaves velocities unchanged.
     */
    private MIARecyclerViewConfiguration.Direction direction = MIARecyclerViewConfiguration.Direction.VERTICAL;
    private boolean verticalScrollingEnabled = true;
    private boolean horizontalScrollingEnabled = true;
    private float flingSpeed = 1f;

    public MIARecyclerView(Context context) {
        super(context);
    }

    public void setDirection(MIARecyclerViewConfiguration.Direction direction) {
        this.direction = direction;
    }

    public void setVerticalScrollingEnabled(boolean verticalScrollingEnabled) {
        this.verticalScrollingEnabled = verticalScrollingEnabled;
    }

    public void setHorizontalScrollingEnabled(boolean horizontalScrollingEnabled) {
        this.horizontalScrollingEnabled = horizontalScrollingEnabled;
    }

    public void setFlingSpeed(float flingSpeed) {
        this.flingSpeed = flingSpeed;
    }

    /**
     * Only the velocity along the direction survives. A horizontal list with speed 0.5 turns a
     * fling of (801, 300) into (400, 0), since the int cast truncates 400.5. With horizontal
     * scrolling off, the same fling becomes (0, 0).
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean horizontal = direction == MIARecyclerViewConfiguration.Direction.HORIZONTAL;
        return super.fling(horizontal && horizontalScrollingEnabled ? (int) (velocityX * flingSpeed) : 0,
                !horizontal && verticalScrollingEnabled ? (int) (velocityY * flingSpeed) : 0);
    }
}
