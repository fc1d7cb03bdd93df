package com.zentetix.miacore.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The row under which a paged screen shows its page marks ("pager_indicator"); the container
 * places it in the activity's paged_layout.
 */
public class MIAPagerIndicatorComponent extends MIAStaticViewComponent {

    public MIAPagerIndicatorComponent() {
    }

    @Override
    protected View createView() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
