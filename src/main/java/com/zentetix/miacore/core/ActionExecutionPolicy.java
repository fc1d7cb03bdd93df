package com.zentetix.miacore.core;

import android.content.Context;

import com.zentetix.miacore.R;

import java.util.Map;

/**
 * When an action may run. The action map holds its schedule under SCHEDULE_NAME
 * ({"repeat_rule": {"type", "value"}}) and its app policy under APP_POLICY_NAME
 * ({"app_rule": {"app_id"}}).
 */
public class ActionExecutionPolicy {

    public static final String SCHEDULE_NAME = "schedule";

    public static final String APP_POLICY_NAME = "app_policy";

    /**
     * True when the policy's app_id is this app's user_id, the action's own "app_id" (if it names
     * one) is the same, and the schedule is due.
     */
    public static boolean canExecute(Context context, Map<?, ?> action) {
        Object appId = get(action.get(APP_POLICY_NAME), "app_rule", "app_id");
        if (appId == null || !appId.toString().equals(context.getString(R.string.user_id))) {
            return false;
        }
        Object actionAppId = action.get("app_id");
        if (actionAppId != null && !actionAppId.toString().equals(appId.toString())) {
            return false;
        }
        return isDue(action.get(SCHEDULE_NAME));
    }

    /**
     * Only repeat rule type "s" with value "0" is known: due now, once. Anything else never runs.
     */
    private static boolean isDue(Object schedule) {
        Object type = get(schedule, "repeat_rule", "type");
        Object value = get(schedule, "repeat_rule", "value");
        return type != null && value != null && type.toString().equals("s") && value.toString().equals("0");
    }

    private static Object get(Object map, String ruleKey, String key) {
        Object rule = (map instanceof Map) ? ((Map<?, ?>) map).get(ruleKey) : null;
        return (rule instanceof Map) ? ((Map<?, ?>) rule).get(key) : null;
    }
}
