package com.xiaomi.ad.common;

import com.miui.zeus.utils.task.Task;

// Loads the ad plug-in off the main thread.
class PluginLoadTask extends Task {
    private final PluginLoader loader;

    PluginLoadTask(PluginLoader loader, String category, String name) {
        super(category, name);
        this.loader = loader;
    }

    @Override
    public void execute() {
        loader.loadPlugin();
    }
}
