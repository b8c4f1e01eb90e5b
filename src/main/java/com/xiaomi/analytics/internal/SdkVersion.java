/*
 * Parses a dotted version into integer parts and compares them left to right, counting missing
 * parts as 0. The original text, or an empty string for null, is what toString returns.
 */
package com.xiaomi.analytics.internal;

/**
 * A version such as 2.7.3, compared number by number; a part that is no number counts as 0.
 */
public class SdkVersion {
    private final String text;
    private final int[] parts;

    public SdkVersion(String text) {
        this.text = text == null ? "" : text;
        // Empty text still splits into one empty item, so null gives parts [0]; trailing dots add
        // no parts.
        String[] items = this.text.split("\\.");
        parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                parts[i] = Integer.parseInt(items[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    public int compareVersion(SdkVersion other) {
        // Example: 2.7 against 2.7.0 compares 2,7,0 with 2,7,0 and gives 0. 2.10 against 2.9 gives
        // 1 because 10 > 9.
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine > theirs ? 1 : -1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
