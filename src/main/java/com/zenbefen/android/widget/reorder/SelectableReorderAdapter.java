/*
 * Touch adapter that also tracks the selected position; -1 clears.
 */
package com.zenbefen.android.widget.reorder;

public interface SelectableReorderAdapter extends TouchAdapter {

    void setSelectedPosition(int position);

}
