// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers (the stand-in draws no legend; the app turns it off).
package com.github.mikephil.charting.components;

/**
 * Has none of the library's legend settings.
 */
public class Legend extends ComponentBase {
}
