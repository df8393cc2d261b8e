// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: maps chart values to pixels (the mapping is shared with the obfuscated 3.x copy).
package com.github.mikephil.charting.utils;

import com.zenbefen.graph.utils.Transformer2;

public class Transformer extends Transformer2 {

    public Transformer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }
}
