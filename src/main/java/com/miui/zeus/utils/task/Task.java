package com.miui.zeus.utils.task;

import com.miui.zeus.log.Logger;

// A Runnable whose failure is logged under its category and name.
public abstract class Task implements Runnable {
    private final String category;
    private final String name;

    public Task(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            Logger.errorWith(category, name, e);
        }
    }
}
