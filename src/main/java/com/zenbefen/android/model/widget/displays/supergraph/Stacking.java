package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.AppResources;

/**
 * Each mode carries the string resource id for its title.
 */
public enum Stacking {
    NO_STACKING(AppResources.StringIds.prompt_stacking_disabled),
    STACK(AppResources.StringIds.prompt_stacking_enabled),
    STACK_100(AppResources.StringIds.prompt_stacking_enabled_100);

    private final int titleResId;

    Stacking(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

}
