package com.zentetix.miacore.widgets.bottomnavigationview;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

/**
 * The design library's bottom navigation, used by the tab bar.
 */
public class BottomNavigationViewNew extends BottomNavigationView {

    public BottomNavigationViewNew(Context context) {
        super(context);
    }

    public BottomNavigationViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The design library's listener under this view's name, so the inherited
     * setOnNavigationItemSelectedListener takes it as is.
     */
    public interface OnNavigationItemSelectedListener extends BottomNavigationView.OnNavigationItemSelectedListener {
    }
}
