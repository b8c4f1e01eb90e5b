/*
 * Collects caller-named parameters into the action's JSON. Each addParam returns this, so calls
 * chain, and a repeated key overwrites the earlier value.
 */
package com.xiaomi.analytics;

/**
 * An action made of the caller's own parameters.
 */
public class CustomAction extends Action {

    public CustomAction addParam(String key, String value) {
        put(key, value);
        return this;
    }

    public CustomAction addParam(String key, int value) {
        put(key, value);
        return this;
    }

    public CustomAction addParam(String key, long value) {
        put(key, value);
        return this;
    }
}
