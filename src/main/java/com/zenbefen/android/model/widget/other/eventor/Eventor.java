/*
 * Eventor widget holding rules, each with an optional trigger pin and a list of actions. check
 * only reports whether every referenced pin exists in a hardware model. update binds each rule's
 * trigger pin and set-pin action pins to the model's Pin objects and drops any rule that refers to
 * a pin the model lacks. Pin values are never taken: isSame returns false and setValue does
 * nothing.
 */
package com.zenbefen.android.model.widget.other.eventor;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class Eventor extends TargetWidget {

    private ArrayList<Rule> rules;

    public Eventor() {
        super(WidgetType.EVENTOR, PinMode.OUT);
        setWidth(2);
        setHeight(1);

        this.rules = new ArrayList<>();
    }

    /**
     * Rules are added in array order to the empty list that this() creates.
     */
    public Eventor(Rule[] rules) {
        this();
        this.rules.addAll(Arrays.asList(rules));
    }

    /**
     * Returns false at the first rule whose trigger pin, or any SETPIN action pin, is missing from
     * the model. Null pins are skipped, other action types are not checked, and an empty rule list
     * gives true.
     */
    public boolean check(HardwareModel hardwareModel) {
        for (Rule rule : rules) {
            if (rule.triggerPin != null) {
                if (hardwareModel.getPin(rule.triggerPin.getPin(), rule.triggerPin.getPinType()) == null) {
                    return false;
                }
            }

            for (BaseAction action : rule.actions) {
                if (action.type == ActionType.SETPIN) {
                    // The cast relies on every action tagged SETPIN being a SetPin instance.
                    SetPin setPinAction = (SetPin) action;
                    if (setPinAction.pin != null) {
                        if (hardwareModel.getPin(setPinAction.pin.getPin(), setPinAction.pin.getPinType()) == null) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public ArrayList<Rule> getRules() {
        return rules;
    }

    @Override
    public boolean isSame(int id, PinType type, int pin, boolean isFromHistory) {
        return false;
    }

    @Override
    public void setValue(int id, PinType type, int pin, String value, boolean isFromHistory) {
    }

    /**
     * Rules to drop are collected and removed after the loop, because removing from the list while
     * the for-each loop walks it would throw ConcurrentModificationException.
     */
    @Override
    public void update(HardwareModel model) {
        LinkedList<Rule> rulesToRemove = new LinkedList<>();

        for (Rule rule : rules) {
            if (rule.triggerPin != null) {
                Pin pin = model.getPin(rule.triggerPin.getPin(), rule.triggerPin.getPinType());
                if (pin == null) {
                    rulesToRemove.add(rule);
                    // Skips the action loop, so a dropped rule is added only once and its action
                    // pins are not bound.
                    continue;
                } else {
                    rule.triggerPin.setUiPin(pin);
                }
            }

            for (BaseAction action : rule.actions) {
                if (action.type == ActionType.SETPIN) {
                    SetPin setPinAction = (SetPin) action;
                    if (setPinAction.pin != null) {
                        Pin pin = model.getPin(setPinAction.pin.getPin(), setPinAction.pin.getPinType());
                        if (pin == null) {
                            rulesToRemove.add(rule);
                            // Stops at the first missing pin so the rule is queued once; action
                            // pins bound earlier in this rule keep their new UI pin.
                            break;
                        } else {
                            setPinAction.pin.setUiPin(pin);
                        }
                    }
                }
            }
        }

        if (!rulesToRemove.isEmpty()) {
            rules.removeAll(rulesToRemove);
        }
    }

    @Override
    public void updateByPinType(HardwareModel model, PinType pinType) {
    }
}
