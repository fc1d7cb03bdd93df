package com.zentetix.miacore.components.uicontrol;

import android.view.View;

/**
 * What a UI control asks of the component that hosts it.
 */
public interface UIActions {

    /**
     * The control was clicked; the host carries out the control's configured action.
     */
    void uiOnClicked(View view);

    /**
     * Fires the host's event of that name ("onTouchUpInside", "onAnyTouchEvent", "onAnyEvent").
     */
    void fireEvent(String eventName, Object data);
}
