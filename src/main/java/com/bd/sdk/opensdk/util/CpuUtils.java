/*
 * Returns the processor count the Java runtime reports as available to it.
 */
package com.bd.sdk.opensdk.util;

public class CpuUtils {
    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
