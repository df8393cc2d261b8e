/*
 * Pass-through filter that accepts every pin unchanged.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.util.List;

public final class AllSupportFilter implements PinFilter {

    @Override
    public List<Pin> filter(List<Pin> sourcePins) {
        // Returns the same list instance, so changing the result also changes the caller's source
        // list.
        return sourcePins;
    }

}
