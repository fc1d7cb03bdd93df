package com.zentetix.miacore.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view used for full screen backgrounds, such as the tab bar's.
 */
public class MemCacheableImageView extends ImageView {

    public MemCacheableImageView(Context context) {
        super(context);
    }

    public MemCacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
