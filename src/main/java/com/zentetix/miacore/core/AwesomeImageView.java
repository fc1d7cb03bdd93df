package com.zentetix.miacore.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain image view type that the styler recognises (tint-color, gravity).
 */
public class AwesomeImageView extends ImageView {

    public AwesomeImageView(Context context) {
        super(context);
    }

    public AwesomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
