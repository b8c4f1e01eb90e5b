/*
 * Collects device, package and environment facts for the rest of the program: storage space,
 * thread checks, package metadata, foreground-app detection, process name, hashed hardware
 * identifiers, screen size, locale and system properties. Many methods catch exceptions and return
 * a sentinel such as null, -1, -1.0f, "" or false instead of throwing. The device id and MAC hash
 * are cached both in volatile static fields for the process and in a lazily created PrefsStore
 * that keeps them across restarts. Screen sizes are cached in fields only.
 */
package com.miui.zeus.utils.device;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.PrefsStore;
import com.naga.support.ConfigStringDecoder;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public final class DeviceInfo {
    /**
     * Holds the raw telephony device id, not a hash; null or empty means the next getImei call
     * looks it up again.
     */
    private static volatile String cachedImei;
    /**
     * Holds the hashed MAC address; null or empty means the next getMacHash call recomputes it.
     */
    private static volatile String cachedMacHash;
    /**
     * Zero means not yet computed. Min and max do not depend on orientation, so rotation does not
     * make the cached values stale.
     */
    private static volatile int maxScreenSize;
    private static volatile int minScreenSize;
    /**
     * Created on first use by getPrefs; volatile so the double-checked locking there publishes a
     * fully built store.
     */
    private static volatile PrefsStore prefs;

    private DeviceInfo() {
    }

    /**
     * Free space on the data partition in KB, computed by getStorageAvailableKb.
     */
    public static long getAvailableDataSpace() {
        return getStorageAvailableKb(Environment.getDataDirectory());
    }

    /**
     * Integer division truncates: a 1536-byte file gives 1, and a null file gives 0.
     */
    public static long getFileSizeKb(File file) {
        return file == null ? 0 : file.length() / 1024;
    }

    /**
     * Casting the block size to long before multiplying avoids int overflow: 4096-byte blocks ×
     * 1,000,000 blocks = 4,096,000,000 bytes, which is 4,000,000 KB after the division.
     */
    private static long getStorageAvailableKb(File file) {
        if (file == null) {
            return 0;
        }
        StatFs statFs = new StatFs(file.getPath());
        return (((long) statFs.getBlockSize()) * statFs.getAvailableBlocks()) / 1024;
    }

    /**
     * Throws a RuntimeException when called on the main looper's thread; callers use it to enforce
     * that they run on a background thread.
     */
    public static void assertNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException(ConfigStringDecoder.decode(""));
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns the application context when one exists, and otherwise the given context unchanged,
     * including null.
     */
    public static Context getAppContext(Context context) {
        return (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
    }

    /**
     * Parses an APK file that need not be installed. A null context or path, or any exception,
     * gives null.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String archivePath, int flags) {
        if (context == null || archivePath == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(archivePath, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName(Context context, String archivePath) {
        PackageInfo archivePackageInfo = getArchivePackageInfo(context, archivePath, 0);
        return archivePackageInfo != null ? archivePackageInfo.packageName : null;
    }

    public static String getVersionName(Context context, String archivePath) {
        PackageInfo archivePackageInfo = getArchivePackageInfo(context, archivePath, 0);
        return archivePackageInfo != null ? archivePackageInfo.versionName : null;
    }

    /**
     * Returns -1 when the package is missing or the lookup fails (a null context also ends up here
     * through the caught exception), -2 when it is installed but disabled, and otherwise its
     * versionCode.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        if (packageInfo == null) {
            return -1;
        }
        return !packageInfo.applicationInfo.enabled ? -2 : packageInfo.versionCode;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * GET_SIGNATURES is required, or the signatures array of the returned info is not filled in.
     */
    public static Signature[] getPackageSignatures(Context context, String archivePath) {
        PackageInfo archivePackageInfo = getArchivePackageInfo(context, archivePath, PackageManager.GET_SIGNATURES);
        return archivePackageInfo != null ? archivePackageInfo.signatures : null;
    }

    /**
     * context must be non-null, because getPackageName is called on it before any check.
     */
    public static int getOwnVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * From Lollipop on, usage stats for the last 60 seconds are fetched by reflection with
     * interval argument 4 and sorted with UsageStatsComparator. The package of the first entry
     * decides the result. An empty or null list falls back to the running-task check, and any
     * exception returns false.
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsComparator comparator = new UsageStatsComparator();
                long currentTimeMillis = System.currentTimeMillis();
                // Usage stats of the last minute, looked up by reflection
                List list = (List) Class.forName(ConfigStringDecoder.decode("")).getDeclaredMethod(ConfigStringDecoder.decode(""), new Class[]{Integer.TYPE, Long.TYPE, Long.TYPE}).invoke(context.getSystemService(ConfigStringDecoder.decode("")), new Object[]{Integer.valueOf(4), Long.valueOf(currentTimeMillis - 60000), Long.valueOf(currentTimeMillis)});
                if (list == null || list.size() == 0) {
                    Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    return isTopActivity(context, packageName);
                }
                Collections.sort(list, comparator);
                String recentPackageName = ((UsageStats) list.get(0)).getPackageName();
                Logger.error(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(recentPackageName).toString());
                return recentPackageName.equals(packageName);
            } else {
                return isTopActivity(context, packageName);
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return false;
        }
    }

    /**
     * context must be non-null, because getPackageName is called on it before any check.
     */
    public static boolean isSelfInForeground(Context context) {
        return isAppInForeground(context, context.getPackageName());
    }

    /**
     * Looks only at the single top task. The result is true only when the list, its first entry
     * and that entry's topActivity are all non-null and the package matches.
     */
    private static boolean isTopActivity(Context context, String packageName) {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(ConfigStringDecoder.decode(""))).getRunningTasks(1);
        return !(runningTasks == null || runningTasks.isEmpty() || runningTasks.get(0) == null || runningTasks.get(0).topActivity == null || !TextUtils.equals(runningTasks.get(0).topActivity.getPackageName(), packageName));
    }

    /**
     * Scans the running processes for this process's pid. If none matches, or the lookup throws (a
     * null list throws in the for-each and is caught), the result is "".
     */
    public static String getProcessName(Context context) {
        String processName = "";
        int myPid = android.os.Process.myPid();
        try {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(ConfigStringDecoder.decode(""))).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == myPid) {
                    processName = runningAppProcessInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
        Logger.logInfo(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(processName).append(ConfigStringDecoder.decode("")).append(myPid).toString());
        return processName;
    }

    /**
     * Uses Settings.Global from API 17 and Settings.System before it, and treats any nonzero value
     * as enabled. A failed read returns true, so errors count as enabled; a warning is logged only
     * when the setting is off.
     */
    public static boolean isDevelopmentSettingsEnabled(Context context) {
        boolean enabled = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(contentResolver, ConfigStringDecoder.decode(""), 0) != 0) {
                    enabled = true;
                }
            } else if (Settings.System.getInt(contentResolver, ConfigStringDecoder.decode(""), 0) != 0) {
                enabled = true;
            }
            if (!enabled) {
                Logger.warn(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(enabled).toString());
            }
            return enabled;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return true;
        }
    }

    /**
     * Uses double-checked locking so that only one PrefsStore is created even when threads race on
     * the first call.
     */
    private static PrefsStore getPrefs() {
        if (prefs == null) {
            synchronized (DeviceInfo.class) {
                if (prefs == null) {
                    prefs = new PrefsStore(ConfigStringDecoder.decode(""));
                }
            }
        }
        return prefs;
    }

    /**
     * Looks up the id in this order: memory, then prefs, then TelephonyManager. Only a non-empty
     * result is saved to prefs, and a failure leaves the field empty so the next call tries again.
     */
    private static String getImei(Context context) {
        if (TextUtils.isEmpty(cachedImei)) {
            PrefsStore prefs = getPrefs();
            cachedImei = prefs.getString(ConfigStringDecoder.decode(""), null);
            if (TextUtils.isEmpty(cachedImei)) {
                try {
                    cachedImei = ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getDeviceId();
                    if (!TextUtils.isEmpty(cachedImei)) {
                        prefs.putString(ConfigStringDecoder.decode(""), cachedImei);
                    }
                } catch (Exception e) {
                    Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
                }
            }
        }
        return cachedImei;
    }

    /**
     * Hashes on every call; only the raw id is cached. Returns null when no id is found.
     */
    public static String getImeiHash(Context context) {
        String imei = getImei(context);
        return !TextUtils.isEmpty(imei) ? HashUtils.hash(imei) : null;
    }

    /**
     * Same memory, prefs, then device lookup order as getImei, but the hash is stored instead of
     * the raw address. The value is logged on every call, even when it is null.
     */
    public static String getMacHash(Context context) {
        if (TextUtils.isEmpty(cachedMacHash)) {
            PrefsStore prefs = getPrefs();
            cachedMacHash = prefs.getString(ConfigStringDecoder.decode(""), null);
            if (TextUtils.isEmpty(cachedMacHash)) {
                String macAddress = getMacAddress(context);
                if (!TextUtils.isEmpty(macAddress)) {
                    cachedMacHash = HashUtils.hash(macAddress);
                    prefs.putString(ConfigStringDecoder.decode(""), cachedMacHash);
                }
            }
        }
        Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + cachedMacHash);
        return cachedMacHash;
    }

    /**
     * Before Android M the address comes from the Wi-Fi connection info; from M on it is read from
     * the network interfaces.
     */
    private static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = ((WifiManager) context.getSystemService(ConfigStringDecoder.decode(""))).getConnectionInfo().getMacAddress();
            } else {
                macAddress = getMacFromInterfaces();
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            macAddress = null;
        }
        return macAddress;
    }

    /**
     * Picks the first interface whose name equals the configured name and that has a non-empty
     * hardware address. Each byte is formatted with the configured pattern and appended, and the
     * final character of the joined text is removed. Returns null when no interface qualifies or
     * when enumeration throws.
     */
    private static String getMacFromInterfaces() {
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return null;
            }
            String interfaceName = ConfigStringDecoder.decode("");
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                if (networkInterface != null && TextUtils.equals(interfaceName, networkInterface.getName())) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress != null && hardwareAddress.length > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (byte value : hardwareAddress) {
                            stringBuilder.append(String.format(ConfigStringDecoder.decode(""), new Object[]{Byte.valueOf(value)}));
                        }
                        int length = stringBuilder.length();
                        if (length > 0) {
                            stringBuilder.deleteCharAt(length - 1);
                        }
                        return stringBuilder.toString();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return null;
        }
    }

    /**
     * Hashes a secure setting read through the content resolver; any exception returns "" rather
     * than null.
     */
    public static String getAndroidIdHash(Context context) {
        try {
            return HashUtils.hash(Settings.Secure.getString(context.getContentResolver(), ConfigStringDecoder.decode("")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Falls back to a fixed configured string when the build's incremental version is empty.
     */
    public static String getOsIncremental() {
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? ConfigStringDecoder.decode("MmQ+Knsleg==") : Build.VERSION.INCREMENTAL;
    }

    /**
     * Returns -1.0f as a sentinel when the display metrics cannot be read.
     */
    public static float getScreenDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return -1.0f;
        }
    }

    /**
     * Computed once from the first context's display metrics. A display reporting 0 leaves the
     * field at 0, so the value is recomputed on every call.
     */
    public static int getMinScreenSize(Context context) {
        if (minScreenSize == 0) {
            minScreenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        return minScreenSize;
    }

    public static int getMaxScreenSize(Context context) {
        if (maxScreenSize == 0) {
            maxScreenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        return maxScreenSize;
    }

    /**
     * Unlike getRegionPropertyFallback, the property read here uses a configured default rather
     * than "".
     */
    public static String getRegionProperty() {
        return SystemPropertyUtils.get(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
    }

    public static String getRegionPropertyFallback() {
        return SystemPropertyUtils.get(ConfigStringDecoder.decode(""), "");
    }

    /**
     * Logs two system properties, then returns one of two configured strings depending on whether
     * both properties are absent.
     */
    public static String getDeviceIdentityProperty() {
        Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + SystemPropertyUtils.get(ConfigStringDecoder.decode("")));
        Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + SystemPropertyUtils.get(ConfigStringDecoder.decode("")));
        return ConfigStringDecoder.decode(SystemPropertyUtils.get(ConfigStringDecoder.decode("")) == null && SystemPropertyUtils.get(ConfigStringDecoder.decode("")) == null ? "" : "");
    }

    /**
     * Reads a Java system property, not an Android system property.
     */
    public static String getSystemProperty() {
        return System.getProperty(ConfigStringDecoder.decode(""));
    }

    /**
     * Tries a system property first. When it is empty and the device runs Android N or later, it
     * tries the first entry of a reflectively obtained list, then the default locale's country
     * (for example "US" for Locale.US). An exception skips the locale fallback and returns
     * whatever was set before it, possibly "".
     */
    public static String getCountryCode() {
        String countryCode = SystemPropertyUtils.get(ConfigStringDecoder.decode(""), "");
        try {
            if (TextUtils.isEmpty(countryCode)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Reads the first entry of a reflectively obtained list, if it has any
                    Object list = Class.forName(ConfigStringDecoder.decode("")).getMethod(ConfigStringDecoder.decode("")).invoke(null);
                    // Reads the list's count reflectively; the first entry is read only when the
                    // count is a positive Integer.
                    Object result = list.getClass().getMethod(ConfigStringDecoder.decode("FEMPAQ==")).invoke(list);
                    if ((result instanceof Integer) && ((Integer) result).intValue() > 0) {
                        result = list.getClass().getMethod(ConfigStringDecoder.decode(""), new Class[]{Integer.TYPE}).invoke(list, new Object[]{Integer.valueOf(0)});
                        result = result.getClass().getMethod(ConfigStringDecoder.decode("")).invoke(result);
                        if (result instanceof String) {
                            countryCode = (String) result;
                        }
                    }
                }
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
        return countryCode;
    }

    /**
     * A non-empty language property wins; otherwise the default locale's language is returned, for
     * example "en".
     */
    public static String getLanguage() {
        String language = SystemPropertyUtils.get(ConfigStringDecoder.decode(""), "");
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    /**
     * Locale.toString joins language and country, for example "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    /**
     * Loads a class named by the app's package name plus a configured suffix and reads a static
     * boolean field from it. A missing class, a missing field or a non-Boolean value all end in
     * the catch and return false.
     */
    public static boolean isDebugBuild() {
        try {
            return ((Boolean) Class.forName(new StringBuilder(AppContext.getApplicationContext().getPackageName()).append(ConfigStringDecoder.decode("")).toString()).getField(ConfigStringDecoder.decode("")).get(null)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
