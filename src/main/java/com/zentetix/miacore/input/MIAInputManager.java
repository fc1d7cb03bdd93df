package com.zentetix.miacore.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells listeners when the soft keyboard shows or hides. The keyboard counts as shown while the
 * window's visible frame is shorter than the root view by more than a quarter of the root height.
 */
public class MIAInputManager {

    public interface MIAInputListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private final Activity activity;
    // One listener per view; a view registered again replaces its listener.
    private final Map<View, MIAInputListener> listeners = new LinkedHashMap<>();
    private boolean keyboardVisible = false;
    private View root;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int rootHeight = root.getRootView().getHeight();
            boolean visible = rootHeight - frame.height() > rootHeight / 4;
            if (visible != keyboardVisible) {
                keyboardVisible = visible;
                for (MIAInputListener listener : listeners.values())
                    listener.onKeyboardVisibilityChanged(visible);
            }
        }
    };

    public MIAInputManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts watching the layout of the activity's content view.
     */
    public void start() {
        stop();
        if (activity == null) return;
        root = activity.findViewById(android.R.id.content);
        if (root != null)
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stop() {
        if (root != null)
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        root = null;
    }

    public void addListener(View view, MIAInputListener listener) {
        listeners.put(view, listener);
    }
}
