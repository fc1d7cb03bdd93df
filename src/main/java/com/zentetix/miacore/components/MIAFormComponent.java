/*
 * Builds a scrolling vertical form from the component's JSON configuration under
 * args.inline_model_conf, turning each configured field into a FormField and showing the visible
 * ones. onCreateView must run first: it reads the configuration through initialize and fills
 * formFields, which every later method loops over. After that, onViewCreated styles the fields,
 * and onComponentsReady sets keyboard actions and asks the target component for data. From then
 * on, other components drive the form through junction receptors and dispatched messages to
 * validate, serialize, fill or clear it, and it answers by firing signals or calling the update
 * listener.
 */
package com.zentetix.miacore.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.miacore.R;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.form.data.BaseFormData;
import com.zentetix.miacore.components.form.data.FormManager;
import com.zentetix.miacore.components.form.fields.FormField;
import com.zentetix.miacore.components.form.fields.FormFieldFactory;
import com.zentetix.miacore.components.form.fields.FormSerializationListener;
import com.zentetix.miacore.components.form.fields.HiddenField;
import com.zentetix.miacore.components.form.serialization.FormSerializationFactory;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.core.NavigationFactory;
import com.zentetix.miacore.junctions.Receptor;
import com.zentetix.miacore.junctions.Receptors;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.junctions.Signals;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.utils.JSONUtils;
import com.zentetix.miacore.utils.StringUtils;
import com.zentetix.miacore.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MIAFormComponent.java
 * The base MIAFormComponent that represents a view with a form in a screen
 */

@Receptors({
        // Each pair links an incoming junction name to the method of this class named second, and
        // those methods take a single Object argument.
        @Receptor({"form.perform_data_send", "performDataSend"}),
        @Receptor({"serialize", "formSerialize"}),
        @Receptor({"deserialize", "formDeserialize"}),
        @Receptor({"field_value", "getFieldValue"}),
        @Receptor({"set_field_value", "setFieldValue"}),
        @Receptor({"select_field", "selectField"}),
        @Receptor({"fields_values", "setAllFieldValues"})
})
@Signals({
        // fireSignal is called with the second name of a pair, for example
        // fireSignal("onFormData", null) sends on the form.data junction.
        @Signal({"form.data", "onFormData"}),
        @Signal({"form.container_did_load", "onFormContainerDidLoad"}),
        @Signal({"validation_err_message", "onValidationErrorMessage"}),
        @Signal({"serialized_data", "onSerializedData"}),
        @Signal({"field_interaction", "onFieldInteraction"}),
        @Signal({"value", "onValue"})
})
public class MIAFormComponent extends MIABaseComponent {
    // Configuration arrays read by initialize; fields keeps only entries whose control_template
    // names an existing layout resource.
    private JSONArray groups, fields, hidden_fields;

    private JSONObject args, actions, table_conf;
    private String confirm_message;

    // formContainer is the scroll view returned as the component's root, and it holds the vertical
    // form layout that field views are added to.
    private ScrollView formContainer;
    private LinearLayout form;

    // Set by selectField and read by setFieldValue, so a select call has to come before any set
    // call.
    private String selectedFieldName;
    // All fields in display order, hidden ones included; created in onCreateView and empty until
    // then.
    private ArrayList<FormField> formFields;

    // Replaced on every dataChanged message by the view that FormManager builds for the model
    // provider class.
    private BaseFormData baseFormData;

    // Received through an onUpdateListenerGiven message; until then onUpdate computes validity but
    // reports it to no one.
    private MIADataSenderTmpl1.UpdateListener updateListener;

    @Override
    public void makeJunctionableAtRuntime(Object objectInstance) {
        super.makeJunctionableAtRuntime(objectInstance);

        try {
            // If args or inline_model_conf is missing, the chained calls throw and the catch below
            // leaves no runtime signals added.
            JSONArray fields = getComponent().optJSONObject("args").optJSONObject("inline_model_conf").optJSONArray("fields");

            if (fields != null && fields.length() != 0) {
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    if (field != null && field.has("name")) {
                        String name = field.optString("name");

                        // Adds one signal named "s_" plus the field name at the end of the list,
                        // so a field named email exposes s_email.
                        runtimeSignals.add(runtimeSignals.size(), new Signal.Runtime("s_" + name, "s_" + name));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        formContainer = new ScrollView(getContext());
        formContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        formContainer.setVerticalScrollBarEnabled(false);
        formContainer.setHorizontalScrollBarEnabled(false);
        formContainer.setFillViewport(true);

        form = new LinearLayout(getContext());
        form.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.TOP);

        // Get Layout And Margin From Config File
        try {
            int[] table_insets;
            JSONArray table_insets_array = getComponent().optJSONObject("args").optJSONArray("table_insets");

            // Insets are read as [top, left, bottom, right] in dp. With density 2 and
            // ["8","16","8","16"], the padding becomes top 16 px, left 32, bottom 16, right 32. A
            // missing array or fewer than four entries throws, the catch absorbs it, and the form
            // gets no padding.
            table_insets = new int[table_insets_array.length()];

            for (int i = 0; i < table_insets_array.length(); i++) {
                // Convert DP to PX (Because its a PX value)
                table_insets[i] = ((int) (
                        getResources().getDisplayMetrics().density * Float.parseFloat(table_insets_array.optString(i))
                ));
            }

            form.setPadding(table_insets[1], table_insets[0], table_insets[3], table_insets[2]);
            form.setClipToPadding(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the loop below, because it sets groups, fields and hidden_fields to
        // non-null values.
        initialize();

        formFields = new ArrayList<>();

        // Groups give the display order. Within a group, each listed name is matched
        // case-insensitively against fields and then hidden_fields, and group_name is written into
        // the matched field's JSON. A group without a "fields" array throws a JSONException, which
        // stops that group's matching while keeping the fields already found for it.
        for (int i = 0; i < groups.length(); i++) {
            ArrayList<FormField> arr_group = new ArrayList();

            // Fields
            try {
                for (int j = 0; j < groups.optJSONObject(i).getJSONArray("fields").length(); j++) {
                    for (int k = 0; k < fields.length(); k++) {
                        if (fields.optJSONObject(k).optString("name")
                                .equalsIgnoreCase(groups.optJSONObject(i).optJSONArray("fields").optString(j))) {
                            arr_group.add(FormFieldFactory.createFormField(this, getContext(),
                                    form,
                                    fields.optJSONObject(k).put("group_name", groups.optJSONObject(i).optString("name")),
                                    false));
                        }
                    }

                    // Hidden Fields
                    for (int k = 0; k < hidden_fields.length(); k++) {
                        if (hidden_fields.optJSONObject(k).optString("name")
                                .equalsIgnoreCase(groups.optJSONObject(i).optJSONArray("fields").optString(j))) {
                            arr_group.add(new HiddenField(this, getContext(),
                                    form,
                                    hidden_fields.optJSONObject(k).put("group_name", groups.optJSONObject(i).optString("name")),
                                    true));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Toggle Should Be Last
            ArrayList<FormField> toggleGoesDown = new ArrayList<>();

            // Moves toggles to the end of the group and then buttons after them. For example
            // [text, toggle, button, email] becomes [text, email, toggle, button].
            for (FormField formField : arr_group) {
                if (formField.getJSONObject().optString("control_type").equalsIgnoreCase("toggle")) {
                    toggleGoesDown.add(formField);
                }
            }

            arr_group.removeAll(toggleGoesDown);
            arr_group.addAll(toggleGoesDown);

            // Button At The Last
            ArrayList<FormField> buttonGoesDown = new ArrayList<>();

            for (FormField formField : arr_group) {
                if (formField.getJSONObject().optString("control_type").equalsIgnoreCase("button")) {
                    buttonGoesDown.add(formField);
                }
            }

            arr_group.removeAll(buttonGoesDown);
            arr_group.addAll(buttonGoesDown);

            formFields.addAll(arr_group);
        }

        // Hidden fields stay in formFields for validation and serialization but get no view.
        for (FormField formField : formFields) {
            if (formField != null && !formField.isHidden() && formField.getView() != null) {
                form.addView(formField.getView());
            }
        }

        formContainer.addView(form);

        return formContainer != null ? formContainer : new View(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has added the views; hidden fields are skipped because they have
        // no view to style.
        for (FormField formField : formFields) {
            if (!formField.isHidden()) {
                formField.styleView();
            }
        }

        styleComponent(formContainer);
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, final Object message) {
        // Anything that is not a MessageModel is treated as an empty request.
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();

        // Storing the listener and then calling onUpdate gives the new listener the current
        // validity right away.
        if (trigger_event.equalsIgnoreCase("onUpdateListenerGiven")) {
            if (request.getExtra_info() instanceof MIADataSenderTmpl1.UpdateListener) {
                updateListener = (MIADataSenderTmpl1.UpdateListener) request.getExtra_info();
            }
            onUpdate();
        } else if (trigger_event.equalsIgnoreCase("showDialog")) {
            // Only an extra_info whose text equals forRequiredFields, ignoring case, limits the
            // dialog to required fields; anything else checks every field.
            showDialog(
                    request.getExtra_info() != null && request.getExtra_info().toString().equalsIgnoreCase("forRequiredFields")
            );
        } else if (trigger_event.equalsIgnoreCase("getFormData")) {
            // Label controls are left out; extra_info is passed to the serialization factory as a
            // string, and its toString is called, so it must be non-null.
            ArrayList<FormSerializationListener> formSerializationListeners = new ArrayList<>();

            for (FormField formField : formFields) {
                if (formField.getControlType() != null && !formField.getControlType().equalsIgnoreCase("label")) {
                    formSerializationListeners.add(formField);
                }
            }

            Object object = FormSerializationFactory.serializeForm(request.getExtra_info().toString(), formSerializationListeners);

            Logger.onChannel(Channel.DEBUG, "# FORMDATA : " + object);

            // The fields are cleared after serializing, so a second getFormData returns the
            // emptied values.
            clearAllFields();

            return object;
        } else if (trigger_event.equalsIgnoreCase("dataChanged")) {
            JSONObject data = (JSONObject) request.getMessage();

            // optString returns an empty string rather than null, so in practice each key and
            // value of data is copied into the activity's intent whenever args is present.
            if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").optString("model_provider_class") != null) {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object val = data.opt(key);
                    Utils.copyBundleValue(key, val, getActivity().getIntent());
                }
            }

            baseFormData = FormManager.getFormView(getComponent().optJSONObject("args").optString("model_provider_class"), getActivity(), form, data, getComponent());
            baseFormData.updateView();
        }

        return null;
    }

    @Override
    public void onComponentsReady() {
        // Fired before the IME setup and the data request below, so listeners see the container
        // before any data arrives.
        fireSignal("onFormContainerDidLoad", null);

        // Set IME Options
        if (formFields != null && formFields.size() > 0) {
            ArrayList<EditText> focusableViews = new ArrayList<>();

            for (int i = 0; i < formFields.size(); i++) {
                FormField formField = formFields.get(i);

                if (formField != null && formField.getFocusableView() != null) {
                    focusableViews.add(formField.getFocusableView());
                }
            }

            // Every focusable text field but the last gets Next and the last gets Done. With three
            // fields the actions are NEXT, NEXT, DONE, following the order of formFields.
            for (int i = 0; i < focusableViews.size(); i++) {
                EditText focusableView = focusableViews.get(i);

                if (focusableView != null) {
                    if (i < focusableViews.size() - 1) {
                        focusableView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    } else {
                        focusableView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }
                }
            }
        }

        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        // The "false" extra info is sent as a string, not a Boolean.
        dataRequested.setExtra_info(Boolean.toString(false));
        // Asks the target component for data; the reply is expected to come back as a dataChanged
        // message.
        getDispatcher().dispatchMessage(onTargetUidRequested(), dataRequested);
    }

    //--------------------------------------------------------------------------------------------//

    private void initialize() {
        // Each configuration read falls back to an empty object or array, so the code after it can
        // use the fields without null checks.
        try {
            args = getComponent().optJSONObject("args");
        } catch (Exception e) {
            args = new JSONObject();
        }

        if (args == null) {
            args = new JSONObject();
        }

        try {
            table_conf = args.optJSONObject("table_conf");
        } catch (Exception e) {
            table_conf = new JSONObject();
        }

        if (table_conf == null) {
            table_conf = new JSONObject();
        }

        try {
            // Without inline_model_conf, the chained call throws and confirm_message becomes an
            // empty string.
            confirm_message = args.optJSONObject("inline_model_conf").optString("confirm_message");
        } catch (Exception e) {
            confirm_message = "";
        }

        try {
            actions = args.optJSONObject("inline_model_conf").optJSONObject("actions");
        } catch (Exception e) {
            actions = new JSONObject();
        }

        if (actions == null) {
            actions = new JSONObject();
        }

        try {
            groups = args.optJSONObject("inline_model_conf").optJSONArray("groups");
        } catch (Exception e) {
            groups = new JSONArray();
        }

        if (groups == null) {
            groups = new JSONArray();
        }

        try {
            fields = args.optJSONObject("inline_model_conf").optJSONArray("fields");
        } catch (Exception e) {
            fields = new JSONArray();
        }

        if (fields == null) {
            fields = new JSONArray();
        }

        try {
            hidden_fields = args.optJSONObject("inline_model_conf").optJSONArray("hidden_fields");
        } catch (Exception e) {
            hidden_fields = new JSONArray();
        }

        if (hidden_fields == null) {
            hidden_fields = new JSONArray();
        }

        // Filter Fields By Control Layouts (If They Exists)
        for (int i = fields.length() - 1; i >= 0; i--) {
            String controlTemplate = fields.optJSONObject(i) != null && fields.optJSONObject(i).optString("control_template") != null ?
                    fields.optJSONObject(i).optString("control_template").toLowerCase() : "";

            int layout = getContext().getResources().getIdentifier(controlTemplate, "layout", getContext().getPackageName());

            if (layout == 0) {
                fields = JSONUtils.removeFromJSONArray(fields, i);
            }
        }
    }

    public void loadControllerByInstanceId(String instance_id) {
        // The target screen gets the extra isChild set to true and is started only after the
        // permission requests that NavigationFactory handles.
        Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instance_id);
        Utils.copyBundleValue("isChild", true, intent);
        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
    }

    // A field counts as required if isRequired is boolean true or mandatory reads as "1".
    // areRequiredFieldsValid checks only those fields, while areAllFieldsValid stops at the first
    // invalid field of any kind.
    public void onUpdate() {
        HashMap<String, Boolean> validation = new HashMap<>();

        Boolean areRequiredFieldsValid = true;
        Boolean areAllFieldsValid = true;

        for (FormField formField : formFields) {
            boolean isRequired = formField.getJSONObject().has("isRequired") && formField.getJSONObject().optBoolean("isRequired");
            boolean mandatory = formField.getJSONObject().has("mandatory") && formField.getJSONObject().optString("mandatory").equalsIgnoreCase("1");

            if ((isRequired || mandatory) && !formField.checkFieldValidity()) {
                areRequiredFieldsValid = false;
            }
        }

        for (FormField formField : formFields) {
            if (!formField.checkFieldValidity()) {
                areAllFieldsValid = false;
                break;
            }
        }

        validation.put("areRequiredFieldsValid", areRequiredFieldsValid);
        validation.put("areAllFieldsValid", areAllFieldsValid);

        if (updateListener != null) {
            updateListener.onUpdated(validation);
        }
    }

    // Calls clearField on each non-null field; does nothing before onCreateView has run.
    public void clearAllFields() {
        if (formFields != null) {
            for (FormField formField : formFields) {
                if (formField != null) {
                    formField.clearField();
                }
            }
        }
    }

    // Shows a dialog for the first failing field only (required fields only, or every field) and
    // returns true; returns false when nothing fails. An empty validation_error after localizing
    // is replaced with a string resource.
    public boolean showDialog(boolean forRequiredFields) {
        for (FormField formField : formFields) {
            boolean isRequired = formField.getJSONObject().has("isRequired") && formField.getJSONObject().optBoolean("isRequired");
            boolean mandatory = formField.getJSONObject().has("mandatory") && formField.getJSONObject().optString("mandatory").equalsIgnoreCase("1");

            if ((forRequiredFields && (isRequired || mandatory) && !formField.checkFieldValidity()) ||
                    (!forRequiredFields && !formField.checkFieldValidity())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                String message = formField.getJSONObject().optString("validation_error");

                if (message != null) {
                    message = StringUtils.localize(getContext(), message);
                }

                if (message == null || message.equalsIgnoreCase("") || message.length() == 0) {
                    message = getContext().getResources().getString(R.string.accept_privacy);
                }

                dialog.setMessage(message);

                dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                return true;
            }
        }

        return false;
    }

    // Each failing required field overwrites the result, so the last one in formFields wins.
    // optString gives an empty string when validation_error is absent, so the result is null only
    // when every required field passes.
    private String getValidationError() {
        String error = null;

        for (FormField formField : formFields) {
            boolean isRequired = formField.getJSONObject().has("isRequired") && formField.getJSONObject().optBoolean("isRequired");
            boolean mandatory = formField.getJSONObject().has("mandatory") && formField.getJSONObject().optString("mandatory").equalsIgnoreCase("1");

            if ((isRequired || mandatory) && !formField.checkFieldValidity()) {
                error = formField.getJSONObject().optString("validation_error");
            }
        }

        return error;
    }

    //--------------------------------------------------------------------------------------------//

    public void onFieldInteraction(FormField formField) {
        String name = null;

        try {
            // If the field name lookup throws, the signal still fires, with a null name.
            name = formField.onFieldRequested();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fireSignal("onFieldInteraction", name);
    }

    @SuppressWarnings("unused")
    private void performDataSend(Object object) {
        String error = getValidationError();

        if (error != null) {
            fireSignal("onValidationErrorMessage", error);
        } else {
            fireSignal("onFormData", null);
        }
    }

    @SuppressWarnings("unused")
    private void formSerialize(Object object) {
        String error = getValidationError();

        if (error != null) {
            fireSignal("onValidationErrorMessage", error);
        } else {
            ArrayList<FormSerializationListener> formSerializationListeners = new ArrayList<>();

            for (FormField formField : formFields) {
                if (formField.getControlType() != null && !formField.getControlType().equalsIgnoreCase("label")) {
                    formSerializationListeners.add(formField);
                }
            }

            Object serializedFormData = FormSerializationFactory.serializeForm(null, formSerializationListeners);

            fireSignal("onSerializedData", serializedFormData);
        }
    }

    @SuppressWarnings("unused")
    private void formDeserialize(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject deserializedFormData = (JSONObject) object;

            Iterator<String> keys = deserializedFormData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = deserializedFormData.opt(key);

                if (val != null && val instanceof JSONObject) {
                    deserializeGroup(key, (JSONObject) val);
                } else if (val != null && val instanceof LinkedTreeMap) {
                    deserializeGroup(key, JSONUtils.LinkedTreeMapToJSONObject((LinkedTreeMap) val));
                }
            }
        }
    }

    private void deserializeGroup(String groupKey, JSONObject group) {
        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = group.opt(key);

            if (val != null) {
                deserializeField(groupKey, key, val);
            }
        }
    }

    // The group name and field name are both compared ignoring case, and every field that matches
    // gets the value, not just the first.
    private void deserializeField(String groupKey, String fieldKey, Object value) {
        for (FormField formField : formFields) {
            if (groupKey != null && groupKey.equalsIgnoreCase(formField.onGroupRequested()) && fieldKey != null && fieldKey.equalsIgnoreCase(formField.onFieldRequested())) {
                formField.onSetValueRequested(value); // Deserialize form data
            }
        }
    }

    @SuppressWarnings("unused")
    private void getFieldValue(Object object) {
        if (object != null && object instanceof String) {
            String fieldName = object.toString();

            for (FormField formField : formFields) {
                if (formField.onFieldRequested().equalsIgnoreCase(fieldName)) {
                    fireSignal("onValue", formField.onGetValueRequested());
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void setFieldValue(Object object) {
        if (object != null && object instanceof String && selectedFieldName != null) {
            for (FormField formField : formFields) {
                if (formField.onFieldRequested().equalsIgnoreCase(selectedFieldName)) {
                    formField.onSetValueRequested(object);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void selectField(Object object) {
        if (object != null && object instanceof String) {
            selectedFieldName = object.toString();
        }
    }

    @SuppressWarnings("unused")
    private void setAllFieldValues(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.opt(key);

                for (FormField formField : formFields) {
                    if (formField.onFieldRequested().equalsIgnoreCase(key)) {
                        formField.onSetValueRequested(val);
                    }
                }
            }
        }
    }
}
