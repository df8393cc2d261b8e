/*
 * Item hooks run when a drag or swipe starts and ends.
 */
package com.zenbefen.android.widget.reorder;

public interface TouchViewHolder {

    void onItemSelected();

    void onItemClear();

}
