/*
 * A one-pin tabs widget, eight by one in size, that holds an array of labelled tabs and reads its
 * selected index from the pin value. It starts with two empty tabs and sets its tab id to
 * NOT_TABS_ID.
 */
package com.zenbefen.android.model.widget.interfaces;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.utils.NumberParser;

public class Tabs extends OnePinWidget {

    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 10;

    public static final int NOT_TABS_ID = -1;

    public Tab[] tabs;

    public Tabs() {
        super(WidgetType.TABS, PinMode.OUT);
        setWidth(8);
        setHeight(1);
        setTabId(NOT_TABS_ID);

        tabs = new Tab[MIN_COUNT];
        for (int i = 0; i < MIN_COUNT; i++) {
            tabs[i] = new Tab();
        }
    }

    public int getSelectedIndex() {
        // An empty or non-numeric pin value counts as tab 0.
        return NumberParser.parseIntOrDefault(getValue(), 0);
    }

    public Tab[] getTabs() {
        return tabs;
    }

    public int getTabsCount() {
        // A null array, or one with fewer than two tabs, counts as a single tab; three tabs give
        // 3, one tab gives 1.
        return (tabs == null || tabs.length < MIN_COUNT) ? 1 : tabs.length;
    }

    public String[] getTabsLabels() {
        String[] labels = new String[tabs.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = tabs[i].label;
        }
        return labels;
    }

    public void setTabs(Tab[] tabs) {
        this.tabs = tabs;
    }

    /**
     * Replaces the whole array with one new Tab per label, in the given order.
     */
    public void setTabs(String[] labels) {
        this.tabs = new Tab[labels.length];
        for (int i = 0; i < labels.length; i++) {
            this.tabs[i] = new Tab();
            this.tabs[i].label = labels[i];
        }
    }

    public static class Tab {

        public Tab() {
        }

        String label;
    }

}
