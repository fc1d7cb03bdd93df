package com.zentetix.miacore.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * TabHost that tells a listener before each tab change and can select the current tab again.
 */
public class MIATabHost extends TabHost {

    private OnBeforeTabChangedListener onBeforeTabChangedListener;

    private OnTabChangeListener onTabChangeListener;

    public MIATabHost(Context context) {
        super(context);
    }

    public MIATabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBeforeTabChangedListener(OnBeforeTabChangedListener listener) {
        this.onBeforeTabChangedListener = listener;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        // Kept here too, because TabHost gives no access to it.
        this.onTabChangeListener = listener;
        super.setOnTabChangedListener(listener);
    }

    @Override
    public void setCurrentTab(int index) {
        if (onBeforeTabChangedListener != null && index != getCurrentTab()) {
            onBeforeTabChangedListener.onBeforeTabChanged(index);
        }
        super.setCurrentTab(index);
    }

    /**
     * Selects the tab at index. TabHost ignores the current tab, so for it both listeners are told
     * here as for a change.
     */
    public void setCurrentTabForced(int index) {
        if (index != getCurrentTab()) {
            setCurrentTab(index);
            return;
        }
        if (onBeforeTabChangedListener != null) {
            onBeforeTabChangedListener.onBeforeTabChanged(index);
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(getCurrentTabTag());
        }
    }

    public interface OnBeforeTabChangedListener {
        void onBeforeTabChanged(int index);
    }
}
