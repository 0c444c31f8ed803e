/*
 * Treats null, zero-length text and empty collections or maps as empty; any other object, arrays
 * included, counts as not empty.
 */
package com.prisario.ffmpegtrimlib.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-or-empty checks.
 */
public class ObjectUtils {

    /** True for null, an empty string, collection or map. */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        // CharSequence covers String, StringBuilder and the other text types.
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return false;
    }
}
