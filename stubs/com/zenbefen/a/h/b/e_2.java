// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: IDataSet, what charts and renderers read from a data set.
package com.zenbefen.a.h.b;

import com.zenbefen.a.e.n;
import com.zenbefen.a.e.o;

public interface e_2<T extends o> {

    /** isVisible */
    boolean B();

    /** getAxisDependency */
    com.zenbefen.a.d.i.a_2 C();

    /** getEntryCount */
    int E();

    /** getEntryForIndex, null outside the set */
    T f(int index);

    /** getEntryIndex: the index of the entry nearest x, rounded as asked; -1 for an empty set */
    int b(float x, float closestToY, n.a_2 rounding);

    /** the largest y value */
    float H();

    float getYMin();

    float getXMin();

    float getXMax();

    /** getColor */
    int m();
}
