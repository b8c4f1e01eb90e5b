/*
 * Compares the two last-used timestamps with b before a, so a later time sorts earlier.
 */
package com.miui.zeus.utils.device;

import android.app.usage.UsageStats;

import java.util.Comparator;

// Most recently used first.
class UsageStatsComparator implements Comparator<UsageStats> {
    @Override
    public int compare(UsageStats a, UsageStats b) {
        return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
    }
}
