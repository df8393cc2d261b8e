/*
 * Abstract serializable a_2 built from a g_2: three values go to the superclass, and two are kept
 * in transient fields.
 */
package com.c.a.a;

import java.io.Serializable;

public abstract class c_2 extends a_2 implements Serializable {

    private transient int a;
    private transient long b;

    protected c_2(g_2 params) {
        super(params.a(), params.c(), params.b());
        this.a = params.d();
        this.b = params.e();
    }

    public final int h() {
        return a;
    }

    public final long i() {
        return b;
    }
}
