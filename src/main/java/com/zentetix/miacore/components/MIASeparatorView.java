package com.zentetix.miacore.components;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.miacore.widgets.SeparatorView;

/**
 * A thin coloured line ("separator"). The container makes it one dp tall unless a height is
 * given; a "color" style rule sets its colour.
 */
public class MIASeparatorView extends MIAStaticViewComponent {

    public MIASeparatorView() {
    }

    @Override
    protected View createView() {
        SeparatorView line = new SeparatorView(getContext());
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }
}
