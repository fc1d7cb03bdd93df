package com.zentetix.miacore.components.form.fields;

import android.content.Context;
import android.widget.LinearLayout;

import com.zentetix.miacore.components.MIAFormComponent;

import org.json.JSONObject;

/**
 * Builds a form field of the kind its "control_type" names: "toggle", "button" or "label";
 * any other type is a text field.
 */
public class FormFieldFactory {

    public static FormField createFormField(MIAFormComponent form, Context context, LinearLayout container, JSONObject fieldConf, boolean hidden) {
        String type = fieldConf.optString("control_type");

        if (hidden) {
            return new HiddenField(form, context, container, fieldConf, true);
        } else if (type.equalsIgnoreCase("toggle")) {
            return new ToggleField(form, context, container, fieldConf);
        } else if (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("label")) {
            return new FormField(form, context, container, fieldConf, false);
        }

        return new TextField(form, context, container, fieldConf);
    }
}
