package com.miui.zeus.pm.manager;

/**
 * Stand-in for the ad plug-in service's entry point.
 */
public final class PluginFactory {
    private static final PluginManager manager = new PluginManager();

    private PluginFactory() {
    }

    public static PluginManager getPluginManager() {
        return manager;
    }
}
