/*
 * Wires junctions between components already built for a screen: linkJunctions finds each
 * junction's signal and receptor components by uid, then their runtimes by id, and adds the
 * receptor runtime to the signal runtime's list.
 */
package com.zentetix.miacore.junctions;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Links the screen's junctions, each {"signal": {"uid", "id"}, "receptor": {"uid", "id"}}, so that
 * firing the signal calls the receptor.
 */
public class MIAJunctionProcessor {

    public MIAJunctionProcessor() {
    }

    /**
     * Adds each junction's receptor runtime to its signal runtime. A junction whose component,
     * signal or receptor is not found is skipped.
     */
    public void linkJunctions(JSONArray junctions, ArrayList<MIABaseComponent> components) {
        // Null input links nothing; an entry that is not an object, or lacks signal or receptor,
        // is skipped.
        if (junctions == null || components == null) return;
        for (int i = 0; i < junctions.length(); i++) {
            JSONObject junction = junctions.optJSONObject(i);
            if (junction == null) continue;
            JSONObject signal = junction.optJSONObject("signal");
            JSONObject receptor = junction.optJSONObject("receptor");
            if (signal == null || receptor == null) continue;

            // A missing uid reads as the empty string, so it matches only a component whose uid is
            // empty.
            MIABaseComponent signalComponent = findByUid(components, signal.optString("uid"));
            MIABaseComponent receptorComponent = findByUid(components, receptor.optString("uid"));
            Signal.Runtime signalRuntime = signalComponent == null ? null : signalComponent.getSignalExplById(signal.optString("id"));
            Receptor.Runtime receptorRuntime = receptorComponent == null ? null : receptorComponent.getReceptorExplById(receptor.optString("id"));

            if (signalRuntime != null && receptorRuntime != null) {
                // Example: signal {uid list1, id s1} and receptor {uid btn2, id r3} put btn2's r3
                // runtime into list1's s1 list; running the same junctions again adds it a second
                // time, as nothing checks for duplicates.
                signalRuntime.getReceptorsRuntime().add(receptorRuntime);
            } else {
                Logger.onChannel(Channel.DEBUG, "JUNCTION not linked: " + junction);
            }
        }
    }

    private MIABaseComponent findByUid(ArrayList<MIABaseComponent> components, String uid) {
        // The first match wins, compared without case; null entries in the list are skipped.
        for (MIABaseComponent component : components)
            if (component != null && component.onUidRequested().equalsIgnoreCase(uid))
                return component;
        return null;
    }
}
