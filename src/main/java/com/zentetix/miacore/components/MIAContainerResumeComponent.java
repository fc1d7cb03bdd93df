package com.zentetix.miacore.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.core.HttpBackgroundThread;
import com.zentetix.miacore.core.NavigationFactory;
import com.zentetix.miacore.core.ResponseObject;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.utils.TaskBuilder;
import com.zentetix.miacore.utils.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's data source ("container"), without a UI. Components whose target_uid is this uid
 * send it "dataRequested" (extra_info "true" for the next page, message = the next URL); it answers
 * every one of them with "dataChanged", message = the JSON loaded from args.url (or the next URL),
 * or the screen's context when there is no args.url. "emit" and callOnReceiveData push data the
 * same way; "dispatch_segue" opens the tapped row's detail screen. Each key of the screen's context
 * is also a signal "context.<key>", fired with its value when the components are ready and
 * whenever the context is given out.
 */
public class MIAContainerResumeComponent extends MIABaseComponent {

    // The object pushed last; a next page is added to it.
    private JSONObject pushed;

    public MIAContainerResumeComponent() {
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getMiaBaseContainer() != null)
            getMiaBaseContainer().setContainerResume(this);
        componentIsReady();
    }

    /**
     * Adds one runtime signal "context.<key>" per key of the screen's context, after the others.
     */
    @Override
    public void makeJunctionableAtRuntime(Object objectInstance) {
        super.makeJunctionableAtRuntime(objectInstance);
        Iterator<String> keys = getMiaBaseContainer().getContextManager().get().keys();
        while (keys.hasNext()) {
            String id = "context." + keys.next();
            runtimeSignals.add(new Signal.Runtime(id, id));
        }
    }

    @Override
    public void onComponentsReady() {
        fireContext(context());
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        if (!(message instanceof MessageModel)) return null;
        MessageModel request = (MessageModel) message;
        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("dataRequested")) {
            boolean next = request.getExtra_info() != null && Boolean.valueOf(request.getExtra_info().toString());
            if (next) {
                // Nothing to load when the list has no next URL.
                String nextUrl = request.getMessage() == null ? "" : request.getMessage().toString();
                if (nextUrl.length() > 0) load(nextUrl, true);
            } else {
                reload();
            }
        } else if (trigger_event.equalsIgnoreCase("emit")) {
            // Data given with the message is pushed as is; without it the data is loaded again.
            if (request.getMessage() instanceof JSONObject) {
                push((JSONObject) request.getMessage(), false);
            } else {
                reload();
            }
        } else if (trigger_event.equalsIgnoreCase("dispatch_segue")) {
            if (request.getMessage() instanceof JSONObject)
                openDetail((JSONObject) request.getMessage());
        }
        return null;
    }

    /**
     * Pushes o to the components targeting this one; only a JSONObject is pushed.
     */
    public void callOnReceiveData(Object o) {
        if (o instanceof JSONObject)
            push((JSONObject) o, false);
    }

    private void reload() {
        String url = args().optString("url");
        if (url.length() > 0) {
            load(url, false);
        } else {
            JSONObject context = context();
            fireContext(context);
            push(context, false);
        }
    }

    /**
     * A copy of the screen's context, so receivers that change their data model leave it as it is.
     */
    private JSONObject context() {
        try {
            return new JSONObject(getMiaBaseContainer().getContextManager().get().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private void fireContext(JSONObject context) {
        Iterator<String> keys = context.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            fireSignal("context." + key, context.opt(key));
        }
    }

    /**
     * Downloads url on a worker, then answers on the main thread: "dataChanged" with the parsed
     * JSON, or "errorCodeReceived" when the request or the parsing failed.
     */
    private void load(final String url, final boolean next) {
        final JSONObject[] result = new JSONObject[1];
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                new HttpBackgroundThread(getContext(), url, new HttpBackgroundThread.OnDownloadListener() {
                    @Override
                    public void onJSONDownloadListener(ResponseObject responseObject, Class<?> caller, String url, String tag) {
                        try {
                            result[0] = new JSONObject(responseObject.getString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> caller, String url, String key) {
                    }

                    @Override
                    public void onError(ResponseObject responseObject, Class<?> caller, String url) {
                    }
                }).run();
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                if (result[0] != null) {
                    push(result[0], next);
                } else {
                    MessageModel error = new MessageModel();
                    error.setTrigger_event("errorCodeReceived");
                    getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), error);
                }
            }
        }).build().run();
    }

    private void push(JSONObject data, boolean next) {
        if (getDispatcher() == null) return;
        if (next && pushed != null && pushed.optJSONArray("data") != null)
            data = nextPage(data);
        pushed = data;
        MessageModel dataChanged = new MessageModel();
        dataChanged.setTrigger_event("dataChanged");
        dataChanged.setMessage(data);
        dataChanged.setExtra_info(Boolean.toString(next));
        getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), dataChanged);
    }

    /**
     * A next page as the list takes it ("concat_data"): the rows pushed last (with the header and
     * footer the list added; it drops that footer) followed by the page's rows, and the page's
     * "next". Built on a copy, since the list still shows the object pushed last.
     */
    private JSONObject nextPage(JSONObject page) {
        try {
            JSONObject model = new JSONObject(pushed.toString());
            JSONArray more = page.optJSONArray("data");
            for (int i = 0; more != null && i < more.length(); i++)
                model.getJSONArray("data").put(more.opt(i));
            model.put("next", page.opt("next"));
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            return page;
        }
    }

    /**
     * Opens the instance named by the detail's "segue_route" ("#" means none) as a child screen,
     * with the tapped row (the detail's "context_args") as its context.
     */
    private void openDetail(JSONObject detail) {
        String route = detail.optString("segue_route", "#");
        if (route.length() == 0 || route.equals("#") || getActivity() == null) return;

        Intent intent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), route);
        if (intent == null) return;
        Object row = detail.opt("context_args") != null ? detail.opt("context_args") : detail;
        Utils.copyBundleValue("context_args", row.toString(), intent);
        Utils.copyBundleValue("isChild", true, intent);
        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
    }

    private JSONObject args() {
        JSONObject args = getComponent() == null ? null : getComponent().optJSONObject("args");
        return args == null ? new JSONObject() : args;
    }
}
