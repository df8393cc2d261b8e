package com.c.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Sorted set of strings with a lazily rebuilt list copy
 */
public class b_2 {
    /**
     * Always the same instance between changes, in sorted order; callers must not modify it.
     */
    private ArrayList<String> a;
    private final TreeSet<String> b = new TreeSet<>();

    /**
     * Return the cached list of strings in the set
     */
    public synchronized Collection<String> a() {
        if (a == null) {
            a = new ArrayList<>(b);
        }
        return a;
    }

    /**
     * Add a string to the set
     */
    public synchronized void a(String s) {
        // Adding a duplicate returns false and keeps the cached list.
        if (b.add(s)) {
            a = null;
        }
    }

    /**
     * Remove a string from the set
     */
    public synchronized void b(String s) {
        // Removing an absent string keeps the cached list as well.
        if (b.remove(s)) {
            a = null;
        }
    }
}
