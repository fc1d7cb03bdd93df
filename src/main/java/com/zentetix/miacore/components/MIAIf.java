/*
 * Compares two integer operands under a named condition and routes the outcome to one of two
 * branches. onCreate reads condition, lhs and rhs from the component's args. Integer.MIN_VALUE
 * marks an operand that has no value, and setLhs/setRhs fill an operand only while it is in that
 * state. An "evaluate" message sends an "emit" message to fixed component names, while
 * evalCondition fires the onThen or onElse signal. Both paths act only when both operands are set,
 * and afterwards they restore the operands from the args.
 */
package com.zentetix.miacore.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.junctions.Receptor;
import com.zentetix.miacore.junctions.Receptors;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.junctions.Signals;

@Receptors({
        @Receptor({"if.lhs", "setLhs"}),
        @Receptor({"if.rhs", "setRhs"}),
        @Receptor({"if.eval", "evalCondition"}),
})
@Signals({
        @Signal({"if.then", "onThen"}),
        @Signal({"if.else", "onElse"}),
})
public class MIAIf extends MIABaseComponent {

    private String condition = "";
    // Integer.MIN_VALUE is the unset marker, so that exact value can never serve as a real
    // operand; every evaluation check and setter tests against it.
    private int lhs = Integer.MIN_VALUE;
    private int rhs = Integer.MIN_VALUE;

    public MIAIf() {

    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            condition = getComponent().optJSONObject("args").optString("condition");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // lhs
        try {
            // The arg is parsed as a float and truncated toward zero, so "3.7" becomes 3 and
            // "-2.5" becomes -2; a missing or non-numeric arg throws, is caught, and leaves lhs
            // unset.
            lhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // rhs
        try {
            rhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Readiness is signalled after all three args have been read, whether or not parsing
        // succeeded.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object obj) {

        MessageModel messageModel = new MessageModel();

        if (obj instanceof MessageModel) {
            messageModel = (MessageModel) obj;
        }

        String trigger_event = messageModel.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("evaluate")) {
            boolean result = false;

            // With either operand unset nothing is sent and the operands are not reset, so a later
            // "evaluate" can still succeed once the missing value arrives.
            if (lhs != Integer.MIN_VALUE && rhs != Integer.MIN_VALUE && condition != null) {
                // Evaluate the condition and dispatch the corresponding messages
                if (condition.equalsIgnoreCase("equal")) {
                    result = lhs == rhs;
                } else if (condition.equalsIgnoreCase("nequal")) {
                    result = lhs != rhs;
                } else if (condition.equalsIgnoreCase("great")) {
                    result = lhs > rhs;
                } else if (condition.equalsIgnoreCase("gequal")) {
                    result = lhs >= rhs;
                } else if (condition.equalsIgnoreCase("less")) {
                    result = lhs < rhs;
                } else if (condition.equalsIgnoreCase("lequal")) {
                    result = lhs <= rhs;
                }

                // An unrecognised condition leaves result false and so takes the false branch;
                // e.g. lhs 5, rhs 3 with "great" gives true and emits to list_loader and
                // private_container.
                if (result) {
                    MessageModel messageModel1 = new MessageModel();
                    messageModel1.setTrigger_event("emit");
                    getDispatcher().dispatchMessage("list_loader", messageModel1);
                    getDispatcher().dispatchMessage("private_container", messageModel1);

                } else {
                    MessageModel messageModel1 = new MessageModel();
                    messageModel1.setTrigger_event("emit");
                    getDispatcher().dispatchMessage("nodata_loader", messageModel1);
                    getDispatcher().dispatchMessage("blocked_container", messageModel1);

                }

                // reset lhs and rhs to their configured values
                try {
                    lhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs"));
                } catch (Exception e) {
                    lhs = Integer.MIN_VALUE;
                }

                try {
                    rhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs"));
                } catch (Exception e) {
                    rhs = Integer.MIN_VALUE;
                }
            }
        } else if (trigger_event.equalsIgnoreCase("setLhs")) {
            setLhs(messageModel.getMessage());
        } else if (trigger_event.equalsIgnoreCase("setRhs")) {
            setRhs(messageModel.getMessage());
        } else if (trigger_event.equalsIgnoreCase("whichOne")) {
            // Reports which operand still needs a value, checking lhs first; when both are set
            // this falls through to return null.
            if (lhs == Integer.MIN_VALUE) {
                return "lhs";
            } else if (rhs == Integer.MIN_VALUE) {
                return "rhs";
            }
        }

        return null;
    }

    // An operand already configured in args or already received is never overwritten; only the
    // post-evaluation reset can change it again.
    private void setLhs(Object obj) {
        // Set the content
        if (obj != null) {
            if (lhs == Integer.MIN_VALUE) {
                // Parsing goes through Float, so a decimal string such as "4.9" is accepted and
                // truncated to 4; a non-numeric value throws out of this method.
                lhs = Float.valueOf(obj.toString()).intValue();

            }
        }
    }

    private void setRhs(Object obj) {
        // Set the content
        if (obj != null) {
            if (rhs == Integer.MIN_VALUE) {
                rhs = Float.valueOf(obj.toString()).intValue();
            }
        }
    }

    // Runs the same comparison and reset as the "evaluate" message, but reports the outcome by
    // firing onThen or onElse with a true payload instead of sending to named components.
    private void evalCondition(Object obj) {
        boolean result = false;

        if (lhs != Integer.MIN_VALUE && rhs != Integer.MIN_VALUE && condition != null) {
            // Evaluate the condition and fire the corresponding signal
            if (condition.equalsIgnoreCase("equal")) {
                result = lhs == rhs;
            } else if (condition.equalsIgnoreCase("nequal")) {
                result = lhs != rhs;
            } else if (condition.equalsIgnoreCase("great")) {
                result = lhs > rhs;
            } else if (condition.equalsIgnoreCase("gequal")) {
                result = lhs >= rhs;
            } else if (condition.equalsIgnoreCase("less")) {
                result = lhs < rhs;
            } else if (condition.equalsIgnoreCase("lequal")) {
                result = lhs <= rhs;
            }

            if (result) {
                fireSignal("onThen", true);
            } else {
                fireSignal("onElse", true);
            }

            // reset lhs and rhs to their configured values
            try {
                lhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs"));
            } catch (Exception e) {
                lhs = Integer.MIN_VALUE;
            }

            try {
                rhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs"));
            } catch (Exception e) {
                rhs = Integer.MIN_VALUE;
            }
        }
    }
}
