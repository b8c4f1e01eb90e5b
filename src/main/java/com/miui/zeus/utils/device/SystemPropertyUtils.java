/*
 * Reads Android system properties, falling back to a default when the property is absent or the
 * read throws.
 */
package com.miui.zeus.utils.device;

import android.os.SystemProperties;

// Reads the system properties.
final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String get(String key) {
        return get(key, null);
    }

    public static String get(String key, String defValue) {
        try {
            // Any exception yields defValue, which is null for the one-argument form.
            return SystemProperties.get(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }
}
