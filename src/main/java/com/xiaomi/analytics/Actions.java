/*
 * Factory for actions: newCustomAction returns a fresh, empty CustomAction on every call.
 */
package com.xiaomi.analytics;

public final class Actions {
    private Actions() {
    }

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }
}
