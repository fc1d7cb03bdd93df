package com.zentetix.miacore.components.form.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.miacore.R;
import com.zentetix.miacore.components.MIAFormComponent;
import com.zentetix.miacore.components.MIAStyler;
import com.zentetix.miacore.components.transformers.BaseTransformer;
import com.zentetix.miacore.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One field of a form, built from its configuration. Its view is the layout named by
 * "control_template"; the view tagged "label" shows the localized "title". This plain kind holds
 * no value (labels and buttons); the other kinds add one.
 */
public class FormField implements FormSerializationListener {

    protected MIAFormComponent form;
    protected Context context;
    protected JSONObject fieldConf;
    protected View view;
    private boolean hidden;

    public FormField(final MIAFormComponent form, Context context, LinearLayout container, final JSONObject fieldConf, boolean hidden) {
        this.form = form;
        this.context = context;
        this.fieldConf = fieldConf;
        this.hidden = hidden;

        if (hidden) {
            return;
        }

        String template = fieldConf.optString("control_template").toLowerCase();
        view = LayoutInflater.from(context).inflate(
                context.getResources().getIdentifier(template, "layout", context.getPackageName()), container, false);
        // Lets the form's model provider find the field behind each view.
        view.setTag(R.id.form_field, this);

        View label = view.findViewWithTag("label");
        if (label instanceof TextView) {
            ((TextView) label).setText(StringUtils.localize(context, fieldConf.optString("title")));
        }

        // A button, or any field naming an "instance_id", reports its press and opens that screen.
        if (getControlType().equalsIgnoreCase("button") || fieldConf.has("instance_id")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    form.onFieldInteraction(FormField.this);
                    if (fieldConf.optString("instance_id").length() > 0) {
                        form.loadControllerByInstanceId(fieldConf.optString("instance_id"));
                    }
                }
            });
        }

        transform(template);
    }

    // Applies the template's transformer, if one exists, to the edit text or else the whole view.
    private void transform(String template) {
        StringBuilder name = new StringBuilder("com.zentetix.miacore.components.transformers.");
        for (String part : template.split("_")) {
            if (part.length() > 0) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }

        try {
            BaseTransformer transformer = (BaseTransformer) Class.forName(name.toString()).newInstance();
            View textField = view.findViewWithTag("textField");
            transformer.transform(textField != null ? textField : view);
        } catch (Exception e) {
            // No transformer for this template: the view stays as inflated.
        }
    }

    public JSONObject getJSONObject() {
        return fieldConf;
    }

    public boolean isHidden() {
        return hidden;
    }

    public View getView() {
        return view;
    }

    public String getControlType() {
        return fieldConf.optString("control_type");
    }

    public EditText getFocusableView() {
        return null;
    }

    /**
     * Styles the field's tagged views ("label", "textField", "toggle", ...) with the form's rules.
     */
    public void styleView() {
        JSONObject rules = form.getRules();
        if (rules == null || view == null) {
            return;
        }

        Iterator<String> keys = rules.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            View child = view.findViewWithTag(key);
            if (child != null) {
                MIAStyler.bindStyle(form.getActivity(), child, rules.optJSONObject(key));
            }
        }
    }

    /**
     * A required field ("isRequired" true or "mandatory" "1") is valid once it has a value; any
     * other field is always valid.
     */
    public boolean checkFieldValidity() {
        boolean required = fieldConf.optBoolean("isRequired") || fieldConf.optString("mandatory").equals("1");
        return !required || hasValue();
    }

    protected boolean hasValue() {
        return true;
    }

    public void clearField() {
    }

    @Override
    public String onFieldRequested() {
        return fieldConf.optString("name");
    }

    @Override
    public String onGroupRequested() {
        return fieldConf.optString("group_name");
    }

    @Override
    public void onSetValueRequested(Object value) {
    }

    @Override
    public Object onGetValueRequested() {
        return null;
    }
}
