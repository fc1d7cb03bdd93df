package com.zentetix.miacore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Separator line; the styler gives its "color" as the background.
 */
public class SeparatorView extends View {

    public SeparatorView(Context context) {
        super(context);
    }

    public SeparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
