package com.zentetix.miacore.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal bar ("toolbar") that the container pins to the bottom of the content, over it.
 */
public class MIAToolbarComponent extends MIAStaticViewComponent {

    public MIAToolbarComponent() {
    }

    @Override
    protected View createView() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }
}
