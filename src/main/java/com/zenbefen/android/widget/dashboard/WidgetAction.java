/*
 * Immutable value object wrapping an integer action id. Equality and the hash code depend only on
 * that id, so two instances with the same id are interchangeable as map keys or in sets.
 */
package com.zenbefen.android.widget.dashboard;

public final class WidgetAction {
    private final int actionId;

    public WidgetAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so instances of any subclass never equal a plain WidgetAction.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WidgetAction that = (WidgetAction) o;
        if (actionId != that.actionId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return actionId;
    }

    @Override public String toString() {
        return "WidgetAction{" +
                "actionId=" + actionId +
                '}';
    }
}
