package com.zentetix.miacore.components.form.data;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;

import org.json.JSONObject;

public class FormManager {

    /**
     * Gives the form's model provider: the BaseFormData subclass named by modelProviderClass,
     * or BaseFormData itself when none is named or it cannot be made.
     */
    public static BaseFormData getFormView(String modelProviderClass, Activity activity, LinearLayout form, JSONObject data, JSONObject component) {
        if (modelProviderClass != null && modelProviderClass.length() > 0) {
            try {
                return (BaseFormData) Class.forName(modelProviderClass)
                        .getConstructor(Activity.class, LinearLayout.class, JSONObject.class, JSONObject.class)
                        .newInstance(activity, form, data, component);
            } catch (Exception e) {
                Logger.onChannel(Channel.DEBUG, "model provider " + modelProviderClass + " not made: " + e);
            }
        }

        return new BaseFormData(activity, form, data, component);
    }
}
