package com.zentetix.miacore.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.uicontrol.MIAUIButton;
import com.zentetix.miacore.components.uicontrol.UIActions;
import com.zentetix.miacore.components.uicontrol.UIControl;
import com.zentetix.miacore.core.UIServiceBaseActivity;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.junctions.Signals;

import org.json.JSONObject;

/**
 * Component "ui_control": hosts the native control named by args.ui_view_identifier
 * ("mia.ui.button" is a MIAUIButton), styles it with this component's rules, forwards messages
 * and lifecycle to it, and turns its events into junction signals.
 */
@Signals({
        @Signal({"ui_control.touch_up_inside", "onTouchUpInside"}),
        @Signal({"ui_control.any_touch_event", "onAnyTouchEvent"}),
        @Signal({"ui_control.any_event", "onAnyEvent"}),
})
public class MIAUIControlComponent extends MIABaseComponent implements UIActions {

    private UIControl control;

    public MIAUIControlComponent() {

    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout root = new FrameLayout(getContext());
        // The control fills the box the container sized for this component.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        JSONObject args = getComponent().optJSONObject("args");
        if (args == null) {
            args = new JSONObject();
        }

        // An unknown identifier leaves the component empty.
        control = null;
        if (args.optString("ui_view_identifier").equalsIgnoreCase("mia.ui.button")) {
            control = new MIAUIButton(getContext(), getComponent(), this, args.optString("ui_view_identifier"),
                    args.optString("ui_view_name"), args.optJSONObject("ui_view_properties"), getDispatcher());
        }

        if (control != null) {
            root.addView(control.getView());
            control.styleView(this);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (control != null) {
            control.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (control != null) {
            control.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (control != null) {
            control.onDestroy();
        }
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object obj) {
        // Messages before the view exists have no control to reach.
        return control != null ? control.onMessageRecived(componentId, componentName, obj) : null;
    }

    @Override
    public void fireEvent(String eventName, Object data) {
        fireSignal(eventName, data);
    }

    /**
     * ui_view_properties.action "add_to_cart" opens the activity's cart panel for the screen's
     * context item. Any other action does nothing here.
     */
    @Override
    public void uiOnClicked(View view) {
        JSONObject args = getComponent().optJSONObject("args");
        JSONObject properties = args != null ? args.optJSONObject("ui_view_properties") : null;
        if (properties != null && properties.optString("action").equalsIgnoreCase("add_to_cart")
                && getActivity() instanceof UIServiceBaseActivity) {
            ((UIServiceBaseActivity) getActivity()).openCartPanel(getMiaBaseContainer().getContextManager().get());
        }
    }
}
