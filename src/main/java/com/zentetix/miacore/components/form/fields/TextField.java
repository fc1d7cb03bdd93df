package com.zentetix.miacore.components.form.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zentetix.miacore.components.MIAFormComponent;
import com.zentetix.miacore.utils.StringUtils;

import org.json.JSONObject;

/**
 * A text field: its template holds an ElevationEditText (tagged "textField"), hinted with the
 * localized "placeholder". Every change revalidates the form.
 */
public class TextField extends FormField {

    private EditText textField;

    public TextField(final MIAFormComponent form, Context context, LinearLayout container, JSONObject fieldConf) {
        super(form, context, container, fieldConf, false);

        textField = (EditText) view.findViewWithTag("textField");
        textField.setHint(StringUtils.localize(context, fieldConf.optString("placeholder")));
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                form.onUpdate();
            }
        });
    }

    @Override
    public EditText getFocusableView() {
        return textField;
    }

    @Override
    protected boolean hasValue() {
        return textField.getText().toString().trim().length() > 0;
    }

    @Override
    public void clearField() {
        textField.setText("");
    }

    @Override
    public void onSetValueRequested(Object value) {
        textField.setText(value == null || value == JSONObject.NULL ? "" : value.toString());
    }

    @Override
    public Object onGetValueRequested() {
        return textField.getText().toString();
    }
}
