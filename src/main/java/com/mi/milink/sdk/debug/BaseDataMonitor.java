/*
 * Collects MonitorItems in a map keyed by server IP and runs doPostData on its own HandlerThread.
 * It posts once after a chosen delay, then repeatedly while mLoopPost is true. Subclasses supply
 * doPostData and toJson, and the stat server addresses come from system properties. Items may be
 * added from any thread, because the concurrent map and its copy-on-write lists allow that while
 * the upload thread reads them.
 */
package com.mi.milink.sdk.debug;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监控数据：按服务器IP记下监控项，在后台线程上定时上报
 */
public abstract class BaseDataMonitor {

    /** 统计服务器的地址 */
    public static final String PROP_STAT_URL = "milink.stat.url";
    /** 按IP访问统计服务器的地址 */
    public static final String PROP_STAT_IP_URL = "milink.stat.ip.url";
    /** 按IP访问时的Host */
    public static final String PROP_STAT_HOST = "milink.stat.host";

    /** 抽样时成功项只留下十分之一 */
    private static final int SAMPLING_BASE = 10;

    private final Random mRandom = new Random();
    private final Handler mHandler;

    protected boolean mSamplingStatisticsSwitch = false;
    /**
     * Volatile because the upload thread reads it while other threads may set it.
     */
    protected volatile boolean mLoopPost = false;
    /**
     * Five minutes between uploads in loop mode.
     */
    protected long mUploadInterval = 5 * 60 * 1000L;
    protected ConcurrentHashMap<String, List<MonitorItem>> mMonitorItemMap = new ConcurrentHashMap<String, List<MonitorItem>>();

    /**
     * Reschedules itself after each upload, so clearing mLoopPost stops the cycle after the upload
     * in progress.
     */
    private final Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            doPostData();
            if (mLoopPost) {
                mHandler.postDelayed(this, mUploadInterval);
            }
        }
    };

    protected BaseDataMonitor(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // Each instance starts its own named thread, and all uploads run on its looper.
        mHandler = new Handler(thread.getLooper());
    }

    /** delay毫秒后上报，之后mLoopPost为真时每隔mUploadInterval上报 */
    protected void startUpload(long delay) {
        // Removing a pending run first keeps repeated calls from stacking several upload cycles.
        mHandler.removeCallbacks(mUploadRunnable);
        mHandler.postDelayed(mUploadRunnable, delay);
    }

    /** 记下一个监控项 */
    public void addMonitorItem(MonitorItem item) {
        // With sampling on, a success is kept only when nextInt(10) is 0, about one in ten, while
        // failures are always kept.
        if (mSamplingStatisticsSwitch && item.isSuccess && mRandom.nextInt(SAMPLING_BASE) != 0) {
            return;
        }
        // A null IP is filed under the empty-string key.
        String key = item.accip == null ? "" : item.accip;
        List<MonitorItem> list = mMonitorItemMap.get(key);
        if (list == null) {
            // putIfAbsent followed by get means two threads racing on a new IP end up adding to
            // the same list.
            mMonitorItemMap.putIfAbsent(key, new CopyOnWriteArrayList<MonitorItem>());
            list = mMonitorItemMap.get(key);
        }
        list.add(item);
    }

    protected String getStasticServerAddr() {
        // These getters return the empty string when a property is unset.
        return System.getProperty(PROP_STAT_URL, "");
    }

    protected String getStaticServerAddIp() {
        return System.getProperty(PROP_STAT_IP_URL, "");
    }

    protected String getStaticServerHost() {
        return System.getProperty(PROP_STAT_HOST, "");
    }

    protected abstract void doPostData();

    protected abstract String toJson(ConcurrentHashMap<String, List<MonitorItem>> monitorItemMap);
}
