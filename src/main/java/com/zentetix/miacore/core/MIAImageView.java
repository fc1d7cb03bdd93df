package com.zentetix.miacore.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain image view type that the styler recognises (tint-color, gravity).
 */
public class MIAImageView extends ImageView {

    public MIAImageView(Context context) {
        super(context);
    }

    public MIAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
