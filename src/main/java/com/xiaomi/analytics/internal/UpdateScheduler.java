package com.xiaomi.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.internal.util.ContextUtils;
import com.xiaomi.analytics.internal.util.HashUtils;
import com.xiaomi.analytics.internal.util.LogUtils;
import com.xiaomi.analytics.internal.util.SystemUtils;
import com.xiaomi.analytics.internal.util.ThreadPool;
import com.xiaomi.analytics.internal.util.TimeUtils;

import java.util.Date;
import java.util.Random;

class UpdateScheduler {
    private static final long UPDATE_INTERVAL = TimeUtils.UPDATE_INTERVAL;
    private static volatile UpdateScheduler sInstance;
    String cachePath;
    int updateType;
    String sdkTag = "";
    String sdkVersionText = "";
    Context mContext;
    private UpdateCallback callback;
    private Runnable updateTask = new ConfigFetchTask(this);
    Runnable postTask = new ConfigDownloadTask(this);

    private UpdateScheduler(Context context) {
        mContext = ContextUtils.getAppContext(context);
    }

    public synchronized static UpdateScheduler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateScheduler(context);
        }
        return sInstance;
    }

    private synchronized long getLastUpdateTime() {
        final SharedPreferences sp = mContext.getSharedPreferences(ConfigStringDecoder.decode(""),
                Context.MODE_PRIVATE);
        return sp.getLong(ConfigStringDecoder.decode(""), 0);
    }

    final String generateId() {
        final Random r = new Random(System.nanoTime());
        try {
            return HashUtils.hash(mContext.getPackageName() + ConfigStringDecoder.decode("") + r.nextLong());
        } catch (Exception e) {
            return HashUtils.hash(r.nextLong() + "");
        }
    }

    final void notifyCallback() {
        if (callback != null) {
            callback.onUpdate(cachePath, updateType == 1);
        }
    }

    final synchronized void saveLastUpdateTime(long lastTime) {
        final SharedPreferences sp = mContext.getSharedPreferences(ConfigStringDecoder.decode(""),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putLong(ConfigStringDecoder.decode(""), lastTime);
        edit.apply();
    }

    final long parseTimestamp(String ifModifiedSince) {
        try {
            String[] tmp = ifModifiedSince.split(ConfigStringDecoder.decode(""));
            return Long.parseLong(tmp[1]);
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public boolean shouldUpdate() {
        if (SystemUtils.isFlagSet(mContext, ConfigStringDecoder.decode(""))) return false;
        if (!Analytics.isUpdateEnable()) {
            return false;
        }
        long lastTime = getLastUpdateTime();
        LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + new Date(lastTime).toString());
        return System.currentTimeMillis() - lastTime >= UPDATE_INTERVAL;
    }

    public void scheduleUpdate(String cachePath) {
        if (SystemUtils.isFlagSet(mContext, ConfigStringDecoder.decode(""))) return;
        LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        this.cachePath = cachePath;
        ThreadPool.execute(updateTask);
        saveLastUpdateTime(System.currentTimeMillis());
    }

    interface UpdateCallback {
        void onUpdate(String path, boolean needTry);
    }
}
