/*
 * Factory returning f_2 instances for a context, id and name.
 */
package com.c.a.a;

import android.content.Context;

public interface h_2 {

    f_2 a(Context context, Long id, String name);

    f_2 b(Context context, Long id, String name);
}
