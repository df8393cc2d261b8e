/*
 * Interface of operations over d_2 records, some taking a boolean flag and a string collection.
 */
package com.c.a.a;

import java.util.Collection;

public interface f_2 {

    int a();

    int a(boolean flag, Collection<String> values);

    long a(d_2 record);

    Long a(boolean flag);

    long b(d_2 record);

    d_2 b(boolean flag, Collection<String> values);

    void c(d_2 record);
}
