/*
 * Emptiness checks that treat null the same as an empty collection or array, so callers need no
 * separate null test.
 */
package com.miui.zeus.utils;

import java.util.Collection;

public final class ContainerUtils {
    private ContainerUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
