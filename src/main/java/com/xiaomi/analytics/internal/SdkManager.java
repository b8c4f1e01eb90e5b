package com.xiaomi.analytics.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.PolicyConfiguration;
import com.xiaomi.analytics.internal.connection.CoreServiceManager;
import com.xiaomi.analytics.internal.connection.DexModuleLoader;
import com.xiaomi.analytics.internal.connection.RemoteModule;
import com.xiaomi.analytics.internal.util.AssetUtils;
import com.xiaomi.analytics.internal.util.ContextUtils;
import com.xiaomi.analytics.internal.util.FileUtils;
import com.xiaomi.analytics.internal.util.LogUtils;
import com.xiaomi.analytics.internal.util.SdkFileInstaller;
import com.xiaomi.analytics.internal.util.ThreadPool;
import com.xiaomi.analytics.internal.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdkManager {

    private static final long DEFAULT_INTERVAL = TimeUtils.DAY_MILLIS * 30L;
    static volatile SdkManager sInstance;
    static Object sLock;
    RemoteModule currentSdk;
    boolean active;
    long lastActionTime;
    private SdkCorePreparedListener listener;
    /**
     * 支持策略配置,在sdk core加载完成时进行定制操作
     */
    private PolicyConfiguration policyConfig = null;
    private HandlerThread workerThread;
    private Handler mHandler;
    private long lastCheckTime = 0;
    volatile boolean initialized = false;
    boolean dontUseSystemAnalytics = false;
    Context mContext;
    RemoteModule pendingSdk = null;
    private final List<String> pendingEvents = new ArrayList<String>();
    private Runnable timedCheckTask = new UpdateCheckTask(this);
    private Runnable initTask = new SdkSelectTask(this);
    private UpdateScheduler.UpdateCallback updateListener = new SdkUpdateListener(this);
    CoreServiceManager fallbackSdk;
    BroadcastReceiver timeoutReceiver = new ScheduleReceiver(this);
    private Runnable delayedTask = new DelayedCheckTask(this);

    private SdkManager(Context context) {
        mContext = ContextUtils.getAppContext(context);
        sLock = ConfigStringDecoder.decode("");
        workerThread = new HandlerThread(ConfigStringDecoder.decode(""), Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        mHandler = new Handler(workerThread.getLooper());
        fallbackSdk = new CoreServiceManager(mContext);
        UpdateScheduler.getInstance(mContext).setCallback(updateListener);
        ThreadPool.EXECUTOR.execute(initTask);
    }


    public static synchronized SdkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkManager(context);
        }
        return sInstance;
    }

    void applySdk(RemoteModule sdk) {
        this.currentSdk = sdk;
        if (null != currentSdk) {
            if (null != listener) {
                currentSdk.setDebugOn(LogUtils.debugEnabled);
                LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + currentSdk.getVersion());
                listener.onSdkCorePrepared(currentSdk);
            }
            if (policyConfig != null) {
                policyConfig.apply(currentSdk);
            }
            synchronized (this) {
                for (String event : pendingEvents) {
                    currentSdk.trackEvent(event);
                }
                pendingEvents.clear();
            }
        }
    }

    /**
     * Hands an event to the current core module; until {@link #applySdk} applies one, events wait in their order.
     */
    public synchronized void trackEvent(String event) {
        if (currentSdk == null || !pendingEvents.isEmpty()) {
            pendingEvents.add(event);
        } else {
            currentSdk.trackEvent(event);
        }
    }

    private String getBaseDir() {
        return mContext.getDir(ConfigStringDecoder.decode(""), 0).getAbsolutePath();
    }

    final String getSdkFilePath() {
        return getBaseDir() + ConfigStringDecoder.decode("") + ConfigStringDecoder.decode("");
    }

    private String getSdkTmpPath() {
        return getBaseDir() + ConfigStringDecoder.decode("") + ConfigStringDecoder.decode("");
    }

    private String getSystemDirPath() {
        return getBaseDir() + ConfigStringDecoder.decode("");
    }

    private String getUpdateDirPath() {
        return getBaseDir() + ConfigStringDecoder.decode("");
    }

    final void ensureDirectories() {
        File systemDir = new File(getSystemDirPath());
        if (!systemDir.exists()) {
            systemDir.mkdirs();
        } else {
            FileUtils.deleteRecursively(systemDir);
        }
        File updateDir = new File(getUpdateDirPath());
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        } else {
            FileUtils.deleteRecursively(updateDir);
        }
    }

    final synchronized void maybeScheduleCheck() {
        final long interval = TimeUtils.CHECK_INTERVAL;
        if (System.currentTimeMillis() - lastCheckTime > interval) {
            lastCheckTime = System.currentTimeMillis();
            ThreadPool.EXECUTOR.execute(timedCheckTask);

        }
    }

    final RemoteModule getFallbackSdk() {
        if (fallbackSdk.needsRefresh()) {
            fallbackSdk.refresh();
        }
        return fallbackSdk;
    }

    final RemoteModule loadFromAssets() {
        try {
            final String prefix = ConfigStringDecoder.decode("");
            final String[] assets = mContext.getAssets().list("");
            if (assets != null) {
                for (int i = 0; i < assets.length; i++) {
                    if (!TextUtils.isEmpty(assets[i]) && assets[i].startsWith(prefix)) {
                        AssetUtils.copyAsset(mContext, assets[i], getSdkTmpPath());
                        if (new File(getSdkTmpPath()).exists()) {
                            SdkFileInstaller.install(mContext, getSdkTmpPath(), getUpdateDirPath());
                            return new DexModuleLoader(mContext, getSdkTmpPath(), getUpdateDirPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
        }
        return null;
    }

    final RemoteModule loadFromFile() {
        try {
            final File file = new File(getSdkFilePath());
            if (file.exists()) {
                SdkFileInstaller.install(mContext, file.getAbsolutePath(), getSystemDirPath());
                return new DexModuleLoader(mContext, file.getAbsolutePath(), getSystemDirPath());
            }
        } catch (Exception e) {
            Log.w(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
        }
        return null;
    }

    /**
     * 根据情况加载pendingSdk
     */
    final void applyPending() {
        boolean isEnabled = isEnabledInPrefs();
        if (!isEnabled) {
            pendingSdk = null;
            return;
        }
        registerPendingReceiver();
    }

    private boolean isEnabledInPrefs() {
        boolean isEnabled = false;
        try {
            SharedPreferences preferences = mContext.getSharedPreferences(ConfigStringDecoder.decode(""), Context.MODE_PRIVATE);
            isEnabled = preferences.getBoolean(ConfigStringDecoder.decode(""), true);
        } catch (Exception e) {
            Log.w(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
        }
        return isEnabled;
    }

    private void registerPendingReceiver() {
        LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConfigStringDecoder.decode(""));
        filter.addAction(ConfigStringDecoder.decode(""));
        mContext.registerReceiver(timeoutReceiver, filter);
    }

    final boolean isReadyToUpdate() {
        final long interval = getInterval();
        return active && TimeUtils.isIntervalElapsed(lastActionTime, interval);
    }

    final long getInterval() {
        if (LogUtils.debugEnabled) return 10 * 1000;
        return DEFAULT_INTERVAL;
    }

    final void scheduleDelayed(long delay) {
        mHandler.removeCallbacks(delayedTask);
        mHandler.postDelayed(delayedTask, delay);
        LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
    }

    final void saveFlag(boolean enabled) {
        try {
            SharedPreferences preferences = mContext.getSharedPreferences(ConfigStringDecoder.decode(""), Context.MODE_PRIVATE);
            preferences.edit().putBoolean(ConfigStringDecoder.decode(""), enabled).apply();
        } catch (Exception e) {
            Log.w(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
        }
    }

    public void setSdkCorePreparedListener(SdkCorePreparedListener listener) {
        this.listener = listener;
    }

    public RemoteModule getCurrentSdk() {
        return currentSdk;
    }

    public void scheduleCheckIfInitialized() {
        if (initialized) {
            maybeScheduleCheck();
        }
    }

    public SdkVersion getVersion() {
        if (getCurrentSdk() != null) {
            return getCurrentSdk().getVersion();
        }
        return new SdkVersion(ConfigStringDecoder.decode(""));
    }

    public void setDontUseSystemAnalytics(boolean dontUseSystemAnalytics) {
        this.dontUseSystemAnalytics = dontUseSystemAnalytics;
    }

    public void setPolicyConfiguration(PolicyConfiguration policyConfig) {
        this.policyConfig = policyConfig;
        if (currentSdk != null) {
            if (this.policyConfig != null) {
                this.policyConfig.apply(currentSdk);
            }
        }
    }

    /**
     * 用于加载完sdkcore后做的一些其他操作
     */
    public interface SdkCorePreparedListener {
        /**
         * @param sdkCore 做完加载后的sdk
         */
        void onSdkCorePrepared(RemoteModule sdkCore);
    }
}
