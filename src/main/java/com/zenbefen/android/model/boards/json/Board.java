/*
 * Gson target for one board file: the board's display name and its pin mappings.
 */
package com.zenbefen.android.model.boards.json;

public class Board {

    public String name;
    public PinMappings map;

}
