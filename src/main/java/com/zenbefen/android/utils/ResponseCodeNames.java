/*
 * Builds a map, once when the class loads, from the value of each public Short-valued field of
 * ServerResponse to that field's name, found by reflection. getResponseName looks codes up in it
 * and returns null for an unknown code.
 */
package com.zenbefen.android.utils;

import com.zenbefen.android.model.protocol.ServerResponse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResponseCodeNames {

    private static final Map<Short, String> codeNames;

    static {
        codeNames = buildCodeNameMap(ServerResponse.class);
    }

    public static String getResponseName(short responseCode) {
        return codeNames.get(responseCode);
    }

    private static Map<Short, String> buildCodeNameMap(Class<?> clazz) {
        Map<Short, String> result = new HashMap<>();

        try {
            for (Field field : clazz.getFields()) {
                // For a static field, the argument passed to get is ignored, and fields of other
                // types fail the Short check and are skipped. When two fields share a value, the
                // one visited later wins.
                Object value = field.get(short.class);
                if (value instanceof Short) {
                    result.put((short) value, field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
        return result;
    }

}
