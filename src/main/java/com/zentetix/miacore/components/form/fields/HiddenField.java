package com.zentetix.miacore.components.form.fields;

import android.content.Context;
import android.widget.LinearLayout;

import com.zentetix.miacore.components.MIAFormComponent;

import org.json.JSONObject;

/**
 * A field without a view that carries the fixed "value" of its configuration (deserializing can
 * replace it).
 */
public class HiddenField extends FormField {

    private Object value;

    public HiddenField(MIAFormComponent form, Context context, LinearLayout container, JSONObject fieldConf, boolean hidden) {
        super(form, context, container, fieldConf, true);
        value = fieldConf.opt("value");
    }

    @Override
    protected boolean hasValue() {
        return value != null && value.toString().length() > 0;
    }

    @Override
    public void onSetValueRequested(Object value) {
        this.value = value;
    }

    @Override
    public Object onGetValueRequested() {
        return value;
    }
}
