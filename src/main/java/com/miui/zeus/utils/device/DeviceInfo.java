package com.miui.zeus.utils.device;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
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
    private static volatile String cachedImei;
    private static volatile String cachedMacHash;
    private static volatile int maxScreenSize;
    private static volatile int minScreenSize;
    private static volatile PrefsStore prefs;

    private DeviceInfo() {
    }

    public static long getAvailableDataSpace() {
        return getStorageAvailableKb(Environment.getDataDirectory());
    }

    public static long getFileSizeKb(File file) {
        return file == null ? 0 : file.length() / 1024;
    }

    private static long getStorageAvailableKb(File file) {
        if (file == null) {
            return 0;
        }
        StatFs statFs = new StatFs(file.getPath());
        return (((long) statFs.getBlockSize()) * statFs.getAvailableBlocks()) / ((long) 1024);
    }

    public static void assertNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException(ConfigStringDecoder.decode(""));
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Context getAppContext(Context context) {
        return (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
    }

    public static PackageInfo getArchivePackageInfo(Context context, String str, int i) {
        if (context == null || str == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(str, i);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName2(Context context, String str) {
        PackageInfo archivePackageInfo = getArchivePackageInfo(context, str, 0);
        return archivePackageInfo != null ? archivePackageInfo.packageName : null;
    }

    public static String getVersionName(Context context, String str) {
        PackageInfo archivePackageInfo = getArchivePackageInfo(context, str, 0);
        return archivePackageInfo != null ? archivePackageInfo.versionName : null;
    }

    public static int getVersionCode(Context context, String str) {
        PackageInfo packageInfo = getPackageInfo2(context, str, 0);
        if (packageInfo == null) {
            return -1;
        }
        return !packageInfo.applicationInfo.enabled ? -2 : packageInfo.versionCode;
    }

    public static PackageInfo getPackageInfo2(Context context, String str, int i) {
        try {
            return context.getPackageManager().getPackageInfo(str, i);
        } catch (Exception e) {
            return null;
        }
    }

    public static Signature[] getPackageSignatures(Context context, String str) {
        PackageInfo archivePackageInfo = getArchivePackageInfo(context, str, 64);
        return archivePackageInfo != null ? archivePackageInfo.signatures : null;
    }

    public static int getOwnVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static boolean isAppInForeground(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                UsageStatsComparator comparator = new UsageStatsComparator();
                long currentTimeMillis = System.currentTimeMillis();
                // Usage stats of the last minute, looked up by reflection
                List list = (List) Class.forName(ConfigStringDecoder.decode("")).getDeclaredMethod(ConfigStringDecoder.decode(""), new Class[]{Integer.TYPE, Long.TYPE, Long.TYPE}).invoke(context.getSystemService(ConfigStringDecoder.decode("")), new Object[]{Integer.valueOf(4), Long.valueOf(currentTimeMillis - 60000), Long.valueOf(currentTimeMillis)});
                if (list == null || list.size() == 0) {
                    Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    return isTopActivity(context, str);
                }
                Collections.sort(list, comparator);
                String packageName = ((UsageStats) list.get(0)).getPackageName();
                Logger.error(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(packageName).toString());
                return !packageName.equals(str) ? false : true;
            } else {
                return isTopActivity(context, str);
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return false;
        }
    }

    public static boolean isSelfInForeground(Context context) {
        return isAppInForeground(context, context.getPackageName());
    }

    private static boolean isTopActivity(Context context, String str) {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(ConfigStringDecoder.decode(""))).getRunningTasks(1);
        return (runningTasks == null || runningTasks.isEmpty() || runningTasks.get(0) == null || runningTasks.get(0).topActivity == null || !TextUtils.equals(runningTasks.get(0).topActivity.getPackageName(), str)) ? false : true;
    }

    public static String getProcessName(Context context) {
        String str = "";
        int myPid = android.os.Process.myPid();
        try {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(ConfigStringDecoder.decode(""))).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == myPid) {
                    str = runningAppProcessInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
        Logger.logInfo(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(str).append(ConfigStringDecoder.decode("")).append(myPid).toString());
        return str;
    }

    public static boolean isDevelopmentSettingsEnabled(Context context) {
        boolean z = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (Build.VERSION.SDK_INT >= 17) {
                if (Settings.Global.getInt(contentResolver, ConfigStringDecoder.decode(""), 0) != 0) {
                    z = true;
                }
            } else if (Settings.System.getInt(contentResolver, ConfigStringDecoder.decode(""), 0) != 0) {
                z = true;
            }
            if (!z) {
                Logger.warn(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(z).toString());
            }
            return z;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return true;
        }
    }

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

    public static String getImeiHash(Context context) {
        String imei = getImei(context);
        return !TextUtils.isEmpty(imei) ? HashUtils.hash(imei) : null;
    }

    public static String getMacHash(Context context) {
        if (TextUtils.isEmpty(cachedMacHash)) {
            PrefsStore prefs = getPrefs();
            cachedMacHash = prefs.getString(ConfigStringDecoder.decode(""), null);
            if (TextUtils.isEmpty(cachedMacHash)) {
                String macAddress2 = getMacAddress2(context);
                if (!TextUtils.isEmpty(macAddress2)) {
                    cachedMacHash = HashUtils.hash(macAddress2);
                    prefs.putString(ConfigStringDecoder.decode(""), cachedMacHash);
                }
            }
        }
        Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + cachedMacHash);
        return cachedMacHash;
    }

    private static String getMacAddress2(Context context) {
        String str = null;
        try {
            if (Build.VERSION.SDK_INT < 23) {
                str = ((WifiManager) context.getSystemService(ConfigStringDecoder.decode(""))).getConnectionInfo().getMacAddress();
            } else {
                str = getMacFromInterfaces();
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            str = null;
        }
        return str;
    }

    private static String getMacFromInterfaces() {
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return null;
            }
            String str = ConfigStringDecoder.decode("");
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                if (networkInterface != null && TextUtils.equals(str, networkInterface.getName())) {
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

    public static String getOsIncremental() {
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? ConfigStringDecoder.decode("MmQ+Knsleg==") : Build.VERSION.INCREMENTAL;
    }

    public static float getScreenDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return -1.0f;
        }
    }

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

    public static String getRegionProperty() {
        return SystemPropertyUtils.get(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
    }

    public static String getRegionPropertyFallback() {
        return SystemPropertyUtils.get(ConfigStringDecoder.decode(""), "");
    }

    public static String getDeviceIdentityProperty() {
        Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + SystemPropertyUtils.get(ConfigStringDecoder.decode("")));
        Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + SystemPropertyUtils.get(ConfigStringDecoder.decode("")));
        return ConfigStringDecoder.decode(SystemPropertyUtils.get(ConfigStringDecoder.decode("")) == null && SystemPropertyUtils.get(ConfigStringDecoder.decode("")) == null ? "" : "");
    }

    public static String getSystemProperty() {
        return System.getProperty(ConfigStringDecoder.decode(""));
    }

    public static String getCountryCode() {
        String str = SystemPropertyUtils.get(ConfigStringDecoder.decode(""), "");
        try {
            if (TextUtils.isEmpty(str)) {
                if (Build.VERSION.SDK_INT >= 24) {
                    // Reads the first entry of a reflectively obtained list, if it has any
                    Object invoke = Class.forName(ConfigStringDecoder.decode("")).getMethod(ConfigStringDecoder.decode("")).invoke(null, new Object[0]);
                    Object invoke2 = invoke.getClass().getMethod(ConfigStringDecoder.decode("FEMPAQ==")).invoke(invoke, new Object[0]);
                    if ((invoke2 instanceof Integer) && ((Integer) invoke2).intValue() > 0) {
                        invoke2 = invoke.getClass().getMethod(ConfigStringDecoder.decode(""), new Class[]{Integer.TYPE}).invoke(invoke, new Object[]{Integer.valueOf(0)});
                        invoke2 = invoke2.getClass().getMethod(ConfigStringDecoder.decode(""), new Class[0]).invoke(invoke2, new Object[0]);
                        if (invoke2 instanceof String) {
                            str = (String) invoke2;
                        }
                    }
                }
                if (TextUtils.isEmpty(str)) {
                    str = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
        return str;
    }

    public static String getLanguage() {
        String str = SystemPropertyUtils.get(ConfigStringDecoder.decode(""), "");
        return TextUtils.isEmpty(str) ? Locale.getDefault().getLanguage() : str;
    }

    public static String getLocale() {
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    public static boolean isDebugBuild() {
        try {
            return ((Boolean) Class.forName(new StringBuilder(AppContext.getApplicationContext().getPackageName()).append(ConfigStringDecoder.decode("")).toString()).getField(ConfigStringDecoder.decode("")).get(null)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
