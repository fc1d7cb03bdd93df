package com.zentetix.miacore.components.form.serialization;

import com.zentetix.miacore.components.form.fields.FormSerializationListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns form fields into data.
 */
public class FormSerializationFactory {

    /**
     * Gives a JSONObject {group: {field: value}}. It is the only form there is, so every mode
     * gives it. Fields without a value (buttons) are left out of their group.
     */
    public static Object serializeForm(String mode, ArrayList<FormSerializationListener> fields) {
        JSONObject data = new JSONObject();

        for (FormSerializationListener field : fields) {
            try {
                JSONObject group = data.optJSONObject(field.onGroupRequested());
                if (group == null) {
                    group = new JSONObject();
                    data.put(field.onGroupRequested(), group);
                }
                group.put(field.onFieldRequested(), field.onGetValueRequested());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
