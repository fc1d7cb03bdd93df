package com.zentetix.miacore.components;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.components.listeners.ComponentsVisibilityListener;
import com.zentetix.miacore.components.models.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivers messages between the components of one container, addressed by uid (ignoring case),
 * and tells the container once every registered component is ready. Messages may be sent from
 * worker threads; each is delivered on the sender's thread.
 */
public class MIADispatcher {

    private static final String FORCE_ARRIVAL = "FORCE_ARRIVAL";

    private final MIABaseContainer container;
    private final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<>();
    // Messages sent with FORCE_ARRIVAL to a uid not registered yet, keyed by lower-cased uid.
    private final HashMap<String, List<MessageModel>> pending = new HashMap<>();
    private boolean readyNotified = false;

    /**
     * @param container          receives onComponentsReady
     * @param visibilityListener the same container; components reach it directly through
     *                           changeVisibilityOfRoot, so the dispatcher does not keep it
     */
    public MIADispatcher(MIABaseContainer container, ComponentsVisibilityListener visibilityListener) {
        this.container = container;
    }

    /**
     * Registers (or replaces) the component for uid, then delivers any message kept for it.
     * A new registration re-arms the all-ready notification.
     */
    public void registerComponent(String uid, String name, String targetUid, MIABaseComponent component) {
        Entry old = find(uid);
        if (old != null) entries.remove(old);
        entries.add(new Entry(uid, name, targetUid, component));
        synchronized (this) {
            readyNotified = false;
        }

        List<MessageModel> kept;
        synchronized (pending) {
            kept = pending.remove(key(uid));
        }
        if (kept != null)
            for (MessageModel msg : kept)
                dispatchMessage(uid, msg);
    }

    /**
     * Calls the receiver's onMessageReceived with its own uid and name and the message, and
     * returns its answer; null when no component has that uid.
     */
    public Object dispatchMessage(String targetUid, MessageModel msg) {
        Entry entry = find(targetUid);
        if (entry == null) return null;
        return entry.component.onMessageReceived(entry.uid, entry.name, msg);
    }

    /**
     * With option "FORCE_ARRIVAL" a message for a uid not registered yet is kept and delivered
     * when that uid registers; otherwise the same as dispatchMessage(targetUid, msg).
     */
    public Object dispatchMessage(String targetUid, MessageModel msg, String option) {
        if (FORCE_ARRIVAL.equalsIgnoreCase(option) && targetUid != null && find(targetUid) == null) {
            synchronized (pending) {
                List<MessageModel> kept = pending.get(key(targetUid));
                if (kept == null) {
                    kept = new ArrayList<>();
                    pending.put(key(targetUid), kept);
                }
                kept.add(msg);
            }
            return null;
        }
        return dispatchMessage(targetUid, msg);
    }

    /**
     * Sends msg to each child listed in component's "components", by the child's uid.
     */
    public void dispatchMessageToAllChilds(JSONObject component, MessageModel msg) {
        JSONArray childs = component == null ? null : component.optJSONArray("components");
        if (childs == null) return;
        for (int i = 0; i < childs.length(); i++) {
            JSONObject child = childs.optJSONObject(i);
            if (child != null)
                dispatchMessage(child.optString("uid"), msg);
        }
    }

    /**
     * Sends msg to every registered component whose target uid is uid.
     */
    public void dispatchMessageToAllTargeting(String uid, MessageModel msg) {
        if (uid == null) return;
        for (Entry entry : entries)
            if (uid.equalsIgnoreCase(entry.targetUid))
                entry.component.onMessageReceived(entry.uid, entry.name, msg);
    }

    /**
     * Marks the component ready; when every registered component is, the container's
     * onComponentsReady runs (once per round of registrations).
     */
    public void onComponentReady(String uid) {
        Entry entry = find(uid);
        if (entry == null) return;
        entry.ready = true;
        for (Entry e : entries)
            if (!e.ready) return;
        synchronized (this) {
            if (readyNotified) return;
            readyNotified = true;
        }
        if (container != null)
            container.onComponentsReady();
    }

    private Entry find(String uid) {
        if (uid == null) return null;
        for (Entry entry : entries)
            if (uid.equalsIgnoreCase(entry.uid))
                return entry;
        return null;
    }

    private static String key(String uid) {
        return uid == null ? "" : uid.toLowerCase();
    }

    private static class Entry {
        final String uid, name, targetUid;
        final MIABaseComponent component;
        volatile boolean ready;

        Entry(String uid, String name, String targetUid, MIABaseComponent component) {
            this.uid = uid;
            this.name = name;
            this.targetUid = targetUid;
            this.component = component;
        }
    }
}
