/*
 * Sends a form's data to a server. Once every component of the screen is ready, the button hands
 * the form a listener, and the form's validation reports then set the flag that dims or lights the
 * button. A press reads that flag: while it is false it asks the form for its required-fields
 * dialog; otherwise it takes the form's data synchronously through the dispatcher and posts it on
 * a worker. The server's answer is only logged.
 */
package com.zentetix.miacore.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentetix.miacore.R;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.core.HttpBackgroundThread;
import com.zentetix.miacore.core.ResponseObject;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.utils.StringUtils;
import com.zentetix.miacore.utils.TaskBuilder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Send button ("data_sender") of the form its target_uid names. The button is dimmed until the
 * form's required fields are valid. A press then posts the form's data as JSON to args.url;
 * while they are not valid, it has the form show the first invalid field's dialog.
 */
public class MIADataSenderTmpl1 extends MIABaseComponent {

    /**
     * Told the form's validation state ("areRequiredFieldsValid", "areAllFieldsValid").
     */
    public interface UpdateListener {
        /**
         * The map may hold other keys such as "areAllFieldsValid", but only
         * "areRequiredFieldsValid" is read; a missing key counts as invalid.
         */
        void onUpdated(HashMap<String, Boolean> validation);
    }

    private JSONObject args;
    private Button button;
    /**
     * Starts false, so a press before the form has reported any state shows the dialog instead of
     * sending.
     */
    private boolean valid;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty object stands in for missing args, so the later optString calls for "title" and
        // "url" give empty text instead of failing.
        args = getComponent().optJSONObject("args") != null ? getComponent().optJSONObject("args") : new JSONObject();

        button = new Button(getContext());
        button.setTag("button");
        button.setText(args.optString("title").length() > 0 ?
                StringUtils.localize(getContext(), args.optString("title")) : getContext().getString(R.string.form_send));
        // The button stays clickable while dimmed, because a press on an invalid form is what
        // brings up the dialog.
        button.setAlpha(0.5f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        LinearLayout root = new LinearLayout(getContext());
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        styleComponent(view);
        // Lets the dispatcher count this component as ready, which it needs before the container's
        // onComponentsReady runs.
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        MessageModel message = new MessageModel();
        message.setTrigger_event("onUpdateListenerGiven");
        message.setExtra_info(new UpdateListener() {
            @Override
            public void onUpdated(HashMap<String, Boolean> validation) {
                valid = Boolean.TRUE.equals(validation.get("areRequiredFieldsValid"));
                button.setAlpha(valid ? 1f : 0.5f);
            }
        });
        // This goes through plain dispatchMessage, so if no component has the target uid nothing
        // is kept for later, and valid stays false.
        getDispatcher().dispatchMessage(onTargetUidRequested(), message);
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        return null;
    }

    private void send() {
        MessageModel message = new MessageModel();

        if (!valid) {
            message.setTrigger_event("showDialog");
            message.setExtra_info("forRequiredFields");
            getDispatcher().dispatchMessage(onTargetUidRequested(), message);
            return;
        }

        message.setTrigger_event("getFormData");
        message.setExtra_info("json");
        // The form answers on this thread, so the data is taken before the worker starts and the
        // worker never touches the form; a null answer is posted as the text "null".
        final Object data = getDispatcher().dispatchMessage(onTargetUidRequested(), message);
        final String url = args.optString("url");

        // No post operation is added, so nothing runs on the main thread afterwards and the button
        // does not change once sending is done.
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                HttpBackgroundThread request = new HttpBackgroundThread(getContext(), url, new HttpBackgroundThread.OnDownloadListener() {
                    @Override
                    public void onJSONDownloadListener(ResponseObject responseObject, Class<?> caller, String url, String tag) {
                        Logger.onChannel(Channel.DEBUG, "form sent to " + url + ": " + responseObject.getString());
                    }

                    @Override
                    public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> caller, String url, String key) {
                    }

                    @Override
                    public void onError(ResponseObject responseObject, Class<?> caller, String url) {
                        Logger.onChannel(Channel.DEBUG, "form not sent to " + url);
                    }
                });
                request.setReq_mode("POST");
                request.setPostData(String.valueOf(data));
                request.run();
            }
        }).build().run();
    }
}
