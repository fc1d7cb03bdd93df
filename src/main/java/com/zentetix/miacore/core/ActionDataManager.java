package com.zentetix.miacore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries out actions, such as those read from NFC tags.
 */
public class ActionDataManager {

    /**
     * Opens the controller the action names by "c" (a section name) or "instance_id", when
     * ActionExecutionPolicy allows it. The action's other values go along as extras.
     */
    public static void executeAction(Context context, HashMap action) {
        if (action == null || !ActionExecutionPolicy.canExecute(context, action)) {
            Logger.onChannel(Channel.DEBUG, "# action not executed: " + action);
            return;
        }

        Object name = action.get("c") != null ? action.get("c") : action.get("instance_id");
        String instanceId = UIService.getInstanceIdByName(name != null ? name.toString() : null);
        Intent intent = instanceId != null ? NavigationFactory.getInstance().getIntentByInstance(context, instanceId) : null;
        if (intent == null) {
            Logger.onChannel(Channel.DEBUG, "# action names no controller: " + action);
            return;
        }
        for (Object entry : action.entrySet()) {
            Object key = ((Map.Entry) entry).getKey();
            if (!ActionExecutionPolicy.SCHEDULE_NAME.equals(key) && !ActionExecutionPolicy.APP_POLICY_NAME.equals(key)) {
                Utils.copyBundleValue(key.toString(), ((Map.Entry) entry).getValue(), intent);
            }
        }
        // Opened over the current screen, like the start-up controller.
        Utils.copyBundleValue("isChild", true, intent);

        if (context instanceof Activity) {
            NavigationFactory.getInstance().startActivityAfterPermissionRequests((Activity) context, intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
