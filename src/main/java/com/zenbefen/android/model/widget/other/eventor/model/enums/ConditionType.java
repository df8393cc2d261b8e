package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.condition.Between;
import com.zenbefen.android.model.widget.other.eventor.model.condition.Equal;
import com.zenbefen.android.model.widget.other.eventor.model.condition.GreaterThan;
import com.zenbefen.android.model.widget.other.eventor.model.condition.GreaterThanOrEqual;
import com.zenbefen.android.model.widget.other.eventor.model.condition.LessThan;
import com.zenbefen.android.model.widget.other.eventor.model.condition.LessThanOrEqual;
import com.zenbefen.android.model.widget.other.eventor.model.condition.NotBetween;
import com.zenbefen.android.model.widget.other.eventor.model.condition.NotEqual;

/**
 * Kinds of eventor condition, each mapped to its class. The constant names are the JSON "type"
 * values, and the ordinals are parcelled, so neither may change.
 */
public enum ConditionType {

    /**
     * GT is ordinal 0 and NOT_BETWEEN is 7. Add new constants after NOT_BETWEEN so these ordinals
     * stay the same.
     */
    GT(GreaterThan.class),
    GTE(GreaterThanOrEqual.class),
    LT(LessThan.class),
    LTE(LessThanOrEqual.class),
    EQ(Equal.class),
    NEQ(NotEqual.class),
    BETWEEN(Between.class),
    NOT_BETWEEN(NotBetween.class);

    private final Class<? extends BaseCondition> conditionClass;

    ConditionType(Class<? extends BaseCondition> conditionClass) {
        this.conditionClass = conditionClass;
    }

    /**
     * Exact, case-sensitive match on the constant name; null when nothing matches.
     */
    public static ConditionType find(String name) {
        for (ConditionType type : values()) {
            // The match is on the exact case, so "gt" or a null name returns null; callers must
            // handle an unknown type.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public Class<? extends BaseCondition> getConditionClass() {
        return conditionClass;
    }

}
