/*
 * Record holding a nullable id, an a_2 reference with one flag copied from it, several long values
 * and an int, with equality defined by the id alone.
 */
package com.c.a.a;

public class d_2 {
    protected Long a;
    protected int b;
    protected String c;
    protected int d;
    protected long f;
    protected long e;
    transient a_2 i;
    protected long g;
    protected boolean h;

    public d_2(int b, a_2 i, long e, long g) {
        // New records have no id, take c from i.f(), start d at 0 and stamp f with
        // System.nanoTime().
        this(null, b, i.f(), 0, i, System.nanoTime(), e, g);
    }

    public d_2(Long a, int b, String c, int d, a_2 i,
               long f, long e, long g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.f = f;
        this.e = e;
        this.i = i;
        this.g = g;
        // h is read once here, so later changes in i.e() are not reflected by b().
        this.h = i.e();
    }

    public Long a() {
        return a;
    }

    public void a(long g) {
        this.g = g;
    }

    public void a(Long a) {
        this.a = a;
    }

    public final boolean a(int i) {
        return this.i.a(i);
    }

    public void b(int d) {
        this.d = d;
    }

    public boolean b() {
        return h;
    }

    public int c() {
        return b;
    }

    public int d() {
        return d;
    }

    public long e() {
        return f;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof d_2) {
            d_2 other = (d_2) o;
            // A record without an id equals nothing, not even itself.
            if (a == null || other.a == null) {
                return false;
            }
            return a.equals(other.a);

        }
        return false;
    }

    public long f() {
        return g;
    }

    public long g() {
        return e;
    }

    public a_2 h() {
        return i;
    }

    @Override
    public int hashCode() {
        // Records without an id fall back to identity hashing.
        return a == null ? super.hashCode() : a.intValue();
    }

    public String i() {
        return c;
    }

}
