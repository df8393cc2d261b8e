/*
 * JSON group giving the inclusive [min, max] index range of virtual pins and the operations they
 * accept.
 */
package com.zenbefen.android.model.boards.json;

public class VirtualGroup {

    public int[] pinsRange;
    public String[] ops;

}
