/*
 * Reports app startup and foreground usage time to an HTTP endpoint and makes a one-time
 * validation call through a bound IPC service. The constructor optionally queues a startup report,
 * queues the service binding, then starts a one-second timer. On each tick, ReportTimerTask polls
 * the foreground package and tracks when this app enters and leaves the foreground. On every exit
 * it queues a usage report carrying the elapsed milliseconds. All network and binding work runs on
 * one single-thread executor, in submission order. The binder callbacks hand the service proxy to
 * that thread through the service field and lock.
 */
package com.xiaomi.game.plugin.stat.report;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;
import com.xiaomi.game.plugin.stat.log.StatHelper;
import com.xiaomi.game.plugin.stat.report.foreground.ForegroundAppDetector;
import com.xiaomi.ipc.validator.IRemoteValidator;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatReporter {
    /**
     * Milliseconds of the last foreground enter or leave, written only on the timer thread.
     */
    private long lastSwitchTime;
    /**
     * Jobs run one at a time in queued order. A bindRemoteService wait of up to 5 s therefore
     * delays any usage report queued after it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Timer timer = null;
    /**
     * True while the last poll found this app's own package on top.
     */
    private boolean inForeground = false;

    IRemoteValidator service;
    /**
     * Monitor that onServiceConnected uses to wake the executor thread waiting in
     * bindRemoteService.
     */
    Object lock = new Object();
    MiGamePluginStatConfig config;

    /**
     * Filled with this app's package on the first timer tick.
     */
    private String currentPackage = null;

    class ReportTimerTask extends TimerTask {

        /**
         * Example: this app on top at t=0 gives inForeground=true and lastSwitchTime=0. Another
         * package on top at t=42000 queues reportUsage(42000) and sets inForeground=false. Further
         * polls with no state change do nothing.
         */
        @Override
        public void run() {
            String packageName = null;
            if (TextUtils.isEmpty(currentPackage)) {
                currentPackage = getOwnPackageName();
            }
            packageName = getForegroundPackage();

            // A failed lookup leaves the state unchanged, so a poll that finds no package is not
            // counted as leaving the foreground.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            if (!inForeground && currentPackage.equals(packageName)) {
                lastSwitchTime = System.currentTimeMillis();
                inForeground = true;
                return;
            }
            if (inForeground && !currentPackage.equals(packageName)) {
                long now = System.currentTimeMillis();
                long duration = now - lastSwitchTime;
                // lastSwitchTime now marks the leave time; the next enter overwrites it.
                lastSwitchTime = System.currentTimeMillis();
                inForeground = false;
                reportUsage(duration);
            }
        }
    }

    /**
     * config is dereferenced here before reportStartup's own null check, so it must be non-null.
     * The startup report is queued before the binding, so it is sent before the binding wait
     * starts.
     */
    public StatReporter(MiGamePluginStatConfig config) {
        this.config = config;
        if (this.config.isStartupReportEnabled()) {
            reportStartup();
        }
        bindRemoteService();
        startTimer();
    }

    private void reportStartup() {
        if (config == null) return;
        
        String packageName = config.getContext().getPackageName();
        // Skips when the package is empty or equals one decoded name. bindRemoteService and
        // startTimer apply the same guard.
        if (TextUtils.isEmpty(packageName) || TextUtils.equals(packageName, ConfigStringDecoder.decode(""))) return;

        // No startup report when StatHelper.isPluginEnabled returns true; reportUsage uses the
        // same check.
        if (StatHelper.isPluginEnabled(config.getContext())) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    params.put(ConfigStringDecoder.decode(""), DeviceInfo.getVersionCode(config.getContext()));
                    params.put(ConfigStringDecoder.decode(""), config.getAppId());
                    params.put(ConfigStringDecoder.decode(""), DeviceInfo.getMacOrImei(config.getContext()));
                    params.put(ConfigStringDecoder.decode(""), config.getChannel());
                    params.put(ConfigStringDecoder.decode(""), DeviceInfo.buildDeviceSignature());
                    params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ConfigStringDecoder.decode(""), config.getContext().getPackageName());
                    jsonObject.put(ConfigStringDecoder.decode(""), config.getChannel());
                    jsonObject.put(ConfigStringDecoder.decode(""), config.getSubChannel());
                    jsonObject.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    jsonObject.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    params.put(ConfigStringDecoder.decode(""), jsonObject.toString());

                    // Each entry contributes key, decoded separator, then URL-encoded value, with
                    // a decoded delimiter before every entry except when the builder is still
                    // empty. An empty value adds only that delimiter, so adjacent delimiters can
                    // appear. HashMap iteration order is unspecified, so parameter order can vary.
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (builder.length() > 0) {
                            builder.append(ConfigStringDecoder.decode(""));
                        }
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            builder.append(entry.getKey());
                            builder.append(ConfigStringDecoder.decode(""));
                            // If encoding fails, the key and separator are already appended, so
                            // only the value is lost.
                            try {
                                builder.append(URLEncoder.encode(entry.getValue(), ConfigStringDecoder.decode("")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // getResponseCode opens the connection and performs the default GET request.
                    // The response body is never read; only the code is logged.
                    URL url = new URL(ConfigStringDecoder.decode("") + builder.toString());

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    int responseCode = conn.getResponseCode();
                    StatHelper.logDebug(ConfigStringDecoder.decode("") + responseCode);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This write happens before the synchronized block, so the waiting thread sees the
            // proxy once it reacquires lock.
            StatReporter.this.service = IRemoteValidator.Stub.asInterface(service);
            StatHelper.logDebug(ConfigStringDecoder.decode(""));
            synchronized (lock) {
                lock.notifyAll(); // bond 成功后，唤醒lock上等待的线程
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field lets a later bind attempt start over.
            StatReporter.this.service = null;
            StatHelper.logDebug(ConfigStringDecoder.decode(""));
        }
    };

    /**
     * synchronized covers only the queuing; the binding itself runs on the executor thread.
     */
    private synchronized void bindRemoteService() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageName = config.getContext().getPackageName();
                    if (TextUtils.isEmpty(packageName) || TextUtils.equals(packageName, ConfigStringDecoder.decode(""))) return;
                    if (service == null) {
                        Intent intent = new Intent(ConfigStringDecoder.decode(""));
                        intent.setPackage(ConfigStringDecoder.decode(""));
                        config.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);

                        synchronized (lock) {
                            try {
                                // Resumes on notify or after 5 s. A connection that arrives before
                                // the wait begins is still detected, because service is checked
                                // afterwards.
                                lock.wait(5000); // 等待bond结果
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // One verify call is made and its result is only logged. The service is
                        // unbound and cleared in both branches, so it is held only for this call.
                        if (service != null) {
                            try {
                                boolean result = service.verify(config.getAppId(), packageName, ConfigStringDecoder.decode(""), config.getChannel());
                                StatHelper.logDebug(ConfigStringDecoder.decode("") + result + "  " + packageName + "   " + config.getAppId() + "   " + config.getChannel());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            config.getContext().unbindService(connection);
                            service = null;
                        } else {
                            config.getContext().unbindService(connection);
                        }

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the first call creates the timer. The first tick runs immediately (delay 0), then one
     * runs every 1000 ms on the Timer's thread.
     */
    private void startTimer() {
        String packageName = config.getContext().getPackageName();
        if (TextUtils.isEmpty(packageName) || TextUtils.equals(packageName, ConfigStringDecoder.decode(""))) return;

        if (timer == null) {
            lastSwitchTime = System.currentTimeMillis();
            timer = new Timer();
            timer.schedule(new ReportTimerTask(), 0, 1000);
            timer.purge();
        }
    }

    private String getOwnPackageName() {
        return config.getContext().getPackageName();
    }

    /**
     * Returns the top activity's package of the most recent task. Returns null when the context is
     * missing, the task list is empty or any exception occurs.
     */
    private String getTopPackage() {
        String topPackage = null;
        try {
            if (config.getContext() == null) return topPackage;
            ActivityManager manager = (ActivityManager) config.getContext().getSystemService(ConfigStringDecoder.decode(""));
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            if (null != runningTasks && runningTasks.size() > 0) {
                topPackage = runningTasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topPackage;
    }

    private static String getFallbackPackage() {
        return ForegroundAppDetector.getInstance().getTopPackageName();
    }

    /**
     * Uses ForegroundAppDetector only on API 21 and above when StatHelper.isPackageInstalled
     * returns false; otherwise uses getRunningTasks. For example, on API 19 the result always
     * comes from getTopPackage.
     */
    public String getForegroundPackage() {
        if (!StatHelper.isPackageInstalled(config.getContext().getApplicationContext()) && Build.VERSION.SDK_INT >= 21) {
            return getFallbackPackage();
        } else {
            return getTopPackage();
        }
    }

    /**
     * Called once per foreground exit from the timer thread; the request itself runs later on the
     * executor.
     */
    public void reportUsage(final long duration) {
        if (config == null) return;
        
        if (StatHelper.isPluginEnabled(config.getContext())) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    params.put(ConfigStringDecoder.decode(""), DeviceInfo.getVersionCode(config.getContext()));
                    params.put(ConfigStringDecoder.decode(""), config.getAppId());
                    // The same identifier goes into a plain parameter and into putSignature, so
                    // the slice k can be matched against it.
                    String macOrIMEI = DeviceInfo.getMacOrImei(config.getContext());
                    params.put(ConfigStringDecoder.decode(""), macOrIMEI);
                    DeviceInfo.putSignature(params, macOrIMEI, config.getAppId());
                    params.put(ConfigStringDecoder.decode(""), config.getChannel());
                    params.put(ConfigStringDecoder.decode(""), DeviceInfo.buildDeviceSignature());
                    params.put(ConfigStringDecoder.decode(""), String.valueOf(duration));
                    params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ConfigStringDecoder.decode(""), config.getContext().getPackageName());
                    jsonObject.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    params.put(ConfigStringDecoder.decode(""), jsonObject.toString());

                    // Builds the query string by the same rules as reportStartup, including empty
                    // values adding only a delimiter.
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (builder.length() > 0) {
                            builder.append(ConfigStringDecoder.decode(""));
                        }
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            builder.append(entry.getKey());
                            builder.append(ConfigStringDecoder.decode(""));
                            try {
                                builder.append(URLEncoder.encode(entry.getValue(), ConfigStringDecoder.decode("")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    URL url = new URL(ConfigStringDecoder.decode("") + builder.toString());

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    int responseCode = conn.getResponseCode();
                    // Logs the response code together with the reported duration in milliseconds.
                    StatHelper.logDebug(ConfigStringDecoder.decode("") + responseCode + ConfigStringDecoder.decode("") + duration);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
