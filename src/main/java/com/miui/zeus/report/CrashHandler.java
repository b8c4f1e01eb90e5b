/*
 * Catches uncaught exceptions and hands their stack traces to ReportService for reporting. init
 * installs the one shared instance as the default handler and keeps the previous one.
 * uncaughtException builds a header, asks shouldReport whether to report, then either ends the
 * process or chains to the previous handler. Each reported crash raises a counter in PrefsStore,
 * which getCrashCount and clearCrashCount read and remove under the same lock. Registered keywords
 * narrow reporting to traces that contain one of them.
 */
package com.miui.zeus.report;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.ContainerUtils;
import com.miui.zeus.utils.PrefsStore;
import com.miui.zeus.utils.device.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static com.naga.support.ConfigStringDecoder.decode;

class CrashHandler implements Thread.UncaughtExceptionHandler, CrashMonitor {

    /**
     * Created eagerly at class load, so getInstance never returns null and all callers share the
     * same keywords and state.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * The handler installed before init; uncaughtException forwards to it whenever it does not end
     * the process itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * A synchronized set lets addKeyword run on any thread, but iterating still needs an explicit
     * lock on the set, as taken in shouldReport.
     */
    private Set<String> keywords = Collections.synchronizedSet(new HashSet<String>());
    private String appKey;
    private Context mContext;
    private PrefsStore prefs;
    private boolean initialized;
    private boolean debugMode;
    private boolean killOnCrash;

    private CrashHandler() {
    }

    private String buildHeader(Thread thread) {
        String processName = DeviceInfo.getProcessName(mContext);
        String threadName = thread.getName();
        if (!TextUtils.isEmpty(thread.getName())) {
            // Null or empty thread names are kept as they are; only non-empty ones go through the
            // replacement.
            threadName = thread.getName().replaceAll(decode(""), decode(""));
        }
        StringBuilder head = new StringBuilder(decode(""));
        head.append(appKey).append(decode(""))
                .append(decode("")).append(processName).append(decode(""))
                .append(decode("")).append(threadName).append(decode(""))
                .append(decode("")).append(DeviceInfo.isDebugBuild()).append(decode(""));
        // The prefix is inserted at position 0 after the rest is built, so it comes before the
        // appKey segment.
        return head.insert(0, decode("")).toString();
    }

    private String stackTraceOf(Throwable throwable) {
        StringWriter rawLog = new StringWriter();
        PrintWriter stackTrace = new PrintWriter(rawLog);
        throwable.printStackTrace(stackTrace);
        // Flushing moves anything buffered in the PrintWriter into the StringWriter before it is
        // read.
        stackTrace.flush();
        return rawLog.toString();
    }

    private boolean shouldReport(String header, Throwable throwable) {
        // mContext is set only in init, so a null context means init has not completed.
        if (throwable == null || mContext == null) {
            Logger.error(decode(""), decode(""));
            return false;
        }
        String trace = stackTraceOf(throwable);
        if (TextUtils.isEmpty(trace)) {
            return false;
        }

        // The OR-assignment makes debug mode sticky: once a debug build is seen, it stays on for
        // this instance.
        this.debugMode |= DeviceInfo.isDebugBuild();
        // In debug mode every crash is reported and keywords are bypassed. It returns false, so
        // uncaughtException chains to the previous handler instead of ending the process.
        if (debugMode) {
            reportCrash(trace);
            return false;
        }

        // With keywords registered, only traces containing one of them are reported.
        if (!ContainerUtils.isEmpty(this.keywords)) {
            boolean matched = false;
            // Holding the set's own lock keeps addKeyword from changing the set during iteration.
            synchronized (this.keywords) {
                Iterator<String> iterator = this.keywords.iterator();
                while (iterator.hasNext()) {
                    if (trace.contains(iterator.next())) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {
                return false;
            }
        }
        reportCrash(trace);
        return true;
    }

    private void reportCrash(String trace) {
        incrementCrashCount();
        ReportService.startReport(mContext, debugMode, trace, appKey);
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    private void incrementCrashCount() {
        // The lock makes read, increment and write one step for threads in this process. prefs is
        // assigned only in init, so this must not run before it.
        synchronized (prefs) {
            int crashCount = prefs.getInt(decode(""), 0);
            crashCount++;
            prefs.putInt(decode(""), crashCount);
        }
    }

    @Override
    public void init(Context context, String appKey) {
        // Calls after a successful init do nothing, so the handler is installed once.
        if (initialized) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException(decode(""));
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException(decode(""));
        }
        // This returns before initialized is set, so a later init call repeats these checks and
        // still installs nothing in such a process.
        if (isMainProcess(context)) {
            Logger.logInfo(decode(""), decode(""));
            return;
        }

        this.mContext = context;
        this.initialized = true;
        this.appKey = appKey;
        this.prefs = new PrefsStore(decode(""));

        // Saved before replacing, so the earlier handler still receives crashes this class does
        // not end.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public boolean isMainProcess(Context context) {
        String preferenceProcessName = DeviceInfo.getProcessName(context);
        return TextUtils.equals(context.getPackageName() + decode(""), preferenceProcessName);
    }

    @Override
    public void addKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        this.keywords.add(keyword);
    }

    @Override
    public int getCrashCount() {
        // Uses the same lock as incrementCrashCount. A call before init fails because prefs is
        // still null.
        synchronized (prefs) {
            return prefs.getInt(decode(""), 0);
        }
    }

    @Override
    public void clearCrashCount() {
        synchronized (prefs) {
            prefs.remove(decode(""));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String header = buildHeader(thread);
        // Logged before any filtering, so every uncaught exception reaches logcat whether or not
        // it is reported.
        Logger.errorWith(decode(""), header, ex);

        int myPid = Process.myPid();

        boolean shouldReport = shouldReport(header, ex);
        // Kills only for a reported crash with killOnCrash set. Otherwise the previous handler
        // gets the exception, and when there is none the process is ended here.
        if (shouldReport && killOnCrash) {
            Logger.error(decode(""), header + decode(""));
            Process.killProcess(myPid);
            System.exit(0);
        } else if (defaultHandler != null) {
            Logger.error(decode(""), header + decode("") + defaultHandler + decode(""));
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Logger.error(decode(""), header + decode(""));
            Process.killProcess(myPid);
            System.exit(0);
        }
    }
}
