package com.zentetix.miacore.components.recycler;

import android.os.Bundle;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.listeners.RecyclerViewHeaderListener;
import com.zentetix.miacore.components.models.MessageModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * "list_header": a child of a list that gives it a header row. The row is this component's args
 * with "uniqueid" 456123, so the args may name the row's "cell", its "bindings" and its values.
 */
public class MIARecyclerViewHeaderComponent extends MIABaseComponent {

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentIsReady();
    }

    /**
     * Answers "buildRecyclerViewHeader" with a message whose extra info is this component.
     */
    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        if (message instanceof MessageModel && "buildRecyclerViewHeader".equalsIgnoreCase(((MessageModel) message).getTrigger_event())) {
            MessageModel reply = new MessageModel();
            reply.setExtra_info(this);
            return reply;
        }
        return null;
    }

    public RecyclerViewHeaderListener getRecyclerViewHeaderListener() {
        return new RecyclerViewHeaderListener() {
            @Override
            public JSONObject onRecyclerViewHeaderTargetRequested() {
                return rowFromArgs(getComponent(), "456123");
            }
        };
    }

    /**
     * A new row holding the component's args and the given "uniqueid".
     */
    static JSONObject rowFromArgs(JSONObject component, String uniqueid) {
        JSONObject row = new JSONObject();
        JSONObject args = component != null ? component.optJSONObject("args") : null;
        try {
            if (args != null) {
                Iterator<String> keys = args.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    row.put(key, args.opt(key));
                }
            }
            row.put("uniqueid", uniqueid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row;
    }
}
