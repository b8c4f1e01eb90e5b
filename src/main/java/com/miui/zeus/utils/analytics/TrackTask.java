/*
 * Queued by AnalyticsHelper.track; when run, it passes its stored action to the tracker for its
 * config key.
 */
package com.miui.zeus.utils.analytics;

import com.miui.zeus.utils.task.Task;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.Action;

final class TrackTask extends Task {
    final String configKey;
    final Action action;

    TrackTask(String category, String name, String configKey, Action action) {
        super(category, name);
        this.configKey = configKey;
        this.action = action;
    }

    @Override
    public final void execute() {
        // The id type is read when the task runs, not when it was queued.
        AnalyticsHelper.sAnalytics.getTracker(this.configKey).track(ConfigStringDecoder.decode("BEUYSlkbQTcbQx5ZAQFZM1ANWlwSXhwLWg=="), this.action, AnalyticsHelper.getIdType());
    }
}
