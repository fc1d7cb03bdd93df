package com.zentetix.miacore.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.miacore.components.MIADispatcher;
import com.zentetix.miacore.components.base.MIABaseComponent;

import org.json.JSONObject;

/**
 * Base of the native controls a "ui_control" component hosts. The control builds its view, styles
 * it from the component's rules and reports clicks and events through uiActions.
 */
public abstract class UIControl {

    protected Context context;
    // The hosting component's JSON; its args hold ui_view_identifier, ui_view_name and
    // ui_view_properties.
    protected JSONObject component;
    protected UIActions uiActions;

    public UIControl(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties, MIADispatcher miaDispatcher) {
        this.context = context;
        this.component = component;
        this.uiActions = uiActions;
    }

    public abstract View getView();

    /**
     * Called after getView(), with the hosting component whose getRules() hold the styles.
     */
    public abstract void styleView(MIABaseComponent styles);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * A dispatcher message sent to the hosting component.
     */
    public abstract Object onMessageRecived(String component_id, String component_name, Object message);
}
