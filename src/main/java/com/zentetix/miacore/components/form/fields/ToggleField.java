package com.zentetix.miacore.components.form.fields;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zentetix.miacore.components.MIAFormComponent;

import org.json.JSONObject;

/**
 * A toggle: its template holds a Switch or CheckBox tagged "toggle". Its value is a Boolean, and
 * a required toggle is valid only when on. Every change revalidates the form.
 */
public class ToggleField extends FormField {

    private CompoundButton toggle;

    public ToggleField(final MIAFormComponent form, Context context, LinearLayout container, JSONObject fieldConf) {
        super(form, context, container, fieldConf, false);

        toggle = (CompoundButton) view.findViewWithTag("toggle");
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                form.onUpdate();
            }
        });
    }

    @Override
    protected boolean hasValue() {
        return toggle.isChecked();
    }

    @Override
    public void clearField() {
        toggle.setChecked(false);
    }

    // true, "true" and "1" turn it on; anything else turns it off.
    @Override
    public void onSetValueRequested(Object value) {
        String s = String.valueOf(value);
        toggle.setChecked(s.equalsIgnoreCase("true") || s.equals("1"));
    }

    @Override
    public Object onGetValueRequested() {
        return toggle.isChecked();
    }
}
