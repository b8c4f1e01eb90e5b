/*
 * Throws a NullPointerException without a message at the first null among the values; an empty
 * argument list passes.
 */
package com.bd.sdk.opensdk.preload;

public class Preconditions {
    public static void checkNotNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                throw new NullPointerException();
            }
        }
    }
}
