package com.zentetix.miacore.components.form.data;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zentetix.miacore.R;
import com.zentetix.miacore.components.form.fields.FormField;

import org.json.JSONObject;

/**
 * The default model provider of a form: shows the data that arrived for the form in its fields.
 * A form's "model_provider_class" may name a subclass with the same constructor.
 */
public class BaseFormData {

    protected Activity activity;
    protected LinearLayout form;
    protected JSONObject data;
    protected JSONObject component;

    public BaseFormData(Activity activity, LinearLayout form, JSONObject data, JSONObject component) {
        this.activity = activity;
        this.form = form;
        this.data = data;
        this.component = component;
    }

    /**
     * Puts each top-level data value into the shown field of the same name.
     */
    public void updateView() {
        for (int i = 0; i < form.getChildCount(); i++) {
            Object field = form.getChildAt(i).getTag(R.id.form_field);

            if (field instanceof FormField && data.has(((FormField) field).onFieldRequested())) {
                ((FormField) field).onSetValueRequested(data.opt(((FormField) field).onFieldRequested()));
            }
        }
    }
}
