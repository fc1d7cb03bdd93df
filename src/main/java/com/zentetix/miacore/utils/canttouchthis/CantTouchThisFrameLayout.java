package com.zentetix.miacore.utils.canttouchthis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes every touch while it is visible, so neither its children nor the views
 * under it get them.
 */
public class CantTouchThisFrameLayout extends FrameLayout {

    public CantTouchThisFrameLayout(Context context){
        super(context);
    }

    public CantTouchThisFrameLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return getVisibility() == VISIBLE;
    }
}
