package com.naga.support;

/**
 * Stand-in for the runtime of the tool that hid this project's strings. It decodes nothing:
 * every hidden string is handed back exactly as it was given.
 */
public final class ConfigStringDecoder {
    private ConfigStringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
