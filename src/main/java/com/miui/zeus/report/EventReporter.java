/*
 * Sends a report string and payload as a custom analytics event. When file logging is on, it also
 * appends the same fields to a per-day text file. The single lazily created instance holds the
 * application context, caches the APK digest and remembers whether logs go to internal storage.
 * report builds and tracks the event, then calls writeLocalLog. That method picks a directory
 * through getLogDir, rotates the day's file past 1 MB, trims the directory to 30 files and appends
 * a key-value record.
 */
package com.miui.zeus.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ContainerUtils;
import com.miui.zeus.utils.device.DeviceInfo;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.StreamUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static com.naga.support.ConfigStringDecoder.decode;

class EventReporter {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile EventReporter instance;
    private Context mContext;
    private DateFormat dateFormat = new SimpleDateFormat(decode(""), Locale.CHINA);
    private String apkMd5;
    private boolean fileLogEnabled;
    private boolean usingInternalDir;

    private EventReporter() {
        // The context is read once here and reused, so AppContext must already be initialized, as
        // ReportService.onCreate does.
        this.mContext = AppContext.getApplicationContext();
    }

    private void trimOldFiles(File logDir) {
        File[] files = logDir.listFiles();
        // With 31 files, the sort keeps indices 0 to 29 in LogFileComparator's order and deletes
        // the one at index 30.
        if (files.length > 30) {
            Arrays.sort(files, new LogFileComparator(this));
            for (int i = 30; i <= files.length - 1; i++) {
                files[i].delete();
            }
        }
    }

    // Once the day's log reaches 1 MB it is renamed with the next free numeric suffix.
    private void rotateLogFile(File logDir, String fileName, File log) {
        if (log.length() >= 1048576L) {
            File[] files = logDir.listFiles(new LogFileFilter(this, fileName));
            if (ContainerUtils.isEmpty(files)) {
                // logDir is reused as the rename target; when no earlier rotated files exist, the
                // target gets a fixed suffix with no number.
                logDir = new File(logDir, fileName + decode(""));
            } else {
                int index = 0;
                for (File file : files) {
                    // Each rotated name is split, and its second piece, if all digits, is a
                    // rotation number; the largest one is kept, starting from 0.
                    String[] numbers = file.getName().split(decode(""));
                    if (numbers.length > 1 && TextUtils.isDigitsOnly(numbers[1])) {
                        int i = Integer.valueOf(numbers[1]);
                        if (i > index) {
                            index = i;
                        }
                    }
                }
                // With rotation numbers 1 and 3 present, the next file gets 4; if no piece is
                // numeric, it gets 1.
                logDir = new File(logDir, fileName + decode("") + (index + 1));
            }
            // log still names the date path, so the write that follows in writeLocalLog targets
            // that path again, not the renamed file.
            log.renameTo(logDir);
        }
    }

    private void appendField(StringBuffer sb, String key, Object value) {
        sb.append(key);
        sb.append(decode(""));
        sb.append(value);
        // Each field takes one line: key, separator, value, newline.
        sb.append("\n");
    }

    private void writeLocalLog(String report, String payload) {
        if (this.mContext == null || TextUtils.isEmpty(report)) {
            return;
        }
        if (!this.fileLogEnabled) {
            return;
        }
        File logDir = getLogDir();
        String date = this.dateFormat.format(new Date());
        File log = new File(logDir, date);
        // Rotation runs before trimming, so a just-renamed file counts toward the 30-file limit.
        rotateLogFile(logDir, date, log);
        trimOldFiles(logDir);

        // usingInternalDir is set inside getLogDir, so this check must come after that call.
        if (usingInternalDir && log.exists()) {
            FileUtils.makeReadable(log);
        }

        StringBuffer sb = new StringBuffer();
        appendField(sb, decode(""), report);
        appendField(sb, decode(""), DeviceInfo.getOwnVersionCode(this.mContext));
        appendField(sb, decode(""), this.mContext.getPackageName());
        appendField(sb, decode(""), System.currentTimeMillis());
        appendField(sb, decode(""), getApkMd5());
        appendField(sb, decode(""), DeviceInfo.getRegionProperty());
        appendField(sb, decode(""), payload);
        appendField(sb, decode(""), DeviceInfo.isDebugBuild());
        sb.append(decode(""));

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(log, decode(""));
            // Seeking to the end makes the write an append; getBytes uses the platform default
            // charset.
            file.seek(file.length());
            file.write(sb.toString().getBytes());
            // Closed here on success; closeQuietly in finally covers the failure path.
            file.close();
        } catch (Exception e) {
            Logger.errorWith(decode(""), decode(""), e);
        } finally {
            StreamUtils.closeQuietly(file);
        }
    }

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    private File getLogDir() {
        boolean externalDirAvaliable;
        int permStatus = this.mContext.getPackageManager().checkPermission(decode(""), this.mContext.getPackageName());

        // External storage is used only when the permission is granted and the storage state
        // matches; otherwise the internal files directory is used.
        if (permStatus == PackageManager.PERMISSION_GRANTED && decode("").equals(Environment.getExternalStorageState())) {
            externalDirAvaliable = true;
        } else {
            externalDirAvaliable = false;
        }

        File logDir;
        if (externalDirAvaliable) {
            StringBuilder sb = new StringBuilder();
            sb.append(decode(""))
                    .append(this.mContext.getPackageName())
                    .append(decode(""));
            logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sb.toString());
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        } else {
            logDir = new File(this.mContext.getFilesDir(), decode(""));
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            FileUtils.makeReadableExecutable(logDir);
            // Only ever set to true, so once the internal fallback is used the flag stays on for
            // this instance.
            this.usingInternalDir = true;
        }
        return logDir;
    }

    private String getApkMd5() {
        // A computed digest is cached; a null result is not, so a failed attempt is retried on the
        // next call.
        if (!TextUtils.isEmpty(apkMd5)) {
            return apkMd5;
        }

        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String apkPath = mContext.getPackageResourcePath();
        File apk = new File(apkPath);
        InputStream inputStream = null;
        if (!apk.exists()) {
            return null;
        }
        try {
            inputStream = new FileInputStream(apk);
            // Reads the APK in 524288-byte pieces and feeds each one to the digest.
            byte[] buffer = new byte[512 * 1024];
            MessageDigest digest = MessageDigest.getInstance(decode(""));
            int numRead = 0;
            while ((numRead = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, numRead);
            }
            byte[] realDigest = digest.digest();

            StringBuffer result = new StringBuffer(realDigest.length * 2);
            for (int i = 0; i < realDigest.length; i++) {
                // Masking before the shift avoids sign extension: byte 0xA7 (-89) gives 0xA0 >> 4
                // = 10, which is 'a', and the low half 0x07 gives '7'.
                result.append(hexDigits[(realDigest[i] & 0xF0) >> 4]);
                result.append(hexDigits[realDigest[i] & 0x0F]);
            }
            apkMd5 = result.toString();
            return apkMd5;
        } catch (Exception e) {
            Logger.errorWith(decode(""), decode(""), e);
            return null;
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    public void setFileLogEnabled(boolean fileLog) {
        this.fileLogEnabled = fileLog;
    }

    public void report(String report, String payload) {
        // Must run off the main thread; ReportService calls it from its worker thread.
        DeviceInfo.assertNotMainThread();
        if (TextUtils.isEmpty(report)) {
            return;
        }
        CustomAction customAction = Actions.newCustomAction();
        customAction.addParam(decode(""), report);
        customAction.addParam(decode(""), DeviceInfo.getOwnVersionCode(this.mContext));
        customAction.addParam(decode(""), this.mContext.getPackageName());
        customAction.addParam(decode(""), System.currentTimeMillis());
        customAction.addParam(decode(""), getApkMd5());
        customAction.addParam(decode(""), DeviceInfo.getRegionProperty());
        customAction.addParam(decode(""), payload);
        customAction.addParam(decode(""), DeviceInfo.isDebugBuild() + "");
        Analytics analytics = Analytics.getInstance(this.mContext);
        // Analytics debug output follows the same flag as file logging.
        analytics.setDebugOn(this.fileLogEnabled);
        analytics.getTracker(decode("")).track(decode(""), customAction);
        // The local file gets the same eight fields, in the same order, as the tracked event.
        writeLocalLog(report, payload);
    }
}
