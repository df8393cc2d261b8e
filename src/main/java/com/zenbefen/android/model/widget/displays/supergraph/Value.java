/*
 * Holds one graph sample: a mutable x, a fixed y and a timestamp. Ordering, equality and hashing
 * all use x alone, so two samples at the same x are equal whatever their y or ts.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

public final class Value implements Comparable<Value> {

    public float x;
    public final float y;
    public final long ts;

    public Value(float x, float y, long ts) {
        this.x = x;
        this.y = y;
        this.ts = ts;
    }

    @Override
    public int compareTo(Value value) {
        return (x < value.x) ? -1 : ((x == value.x) ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Value value = (Value) o;

        if (Float.compare(value.x, x) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Maps both +0.0f and -0.0f to hash 0 because the != test treats them as equal; every
        // other value hashes its float bits.
        return (x != +0.0f ? Float.floatToIntBits(x) : 0);
    }

    @Override
    public String toString() {
        return "Value{"
                + "y=" + y
                + ", x=" + x
                + ", ts=" + ts
                + '}';
    }
}
