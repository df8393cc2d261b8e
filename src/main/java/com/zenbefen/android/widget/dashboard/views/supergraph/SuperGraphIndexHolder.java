/*
 * Adds an int index to the base class g_2; the index is 0 until setIndex is called.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

class SuperGraphIndexHolder extends com.zenbefen.a.d.g_2 {

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
