/*
 * Static helpers that read device and SIM details: telephony values, MAC addresses, a short digest
 * and a hardware summary. Every service name, file path, algorithm name and label comes from
 * ConfigStringDecoder.decode at call time, not from a literal, so what each method looks up is set
 * by that decoder. Nothing is cached; each call fetches the system service again, and the
 * telephony helpers catch nothing, so their errors reach the caller.
 */
package com.xiaomi.gamecenter.alipay.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.naga.support.ConfigStringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {


    /**
     * 获取用户订阅标识
     */
    public static String getSubscriberId(Context context) {
        // Each telephony helper repeats this lookup and cast, then returns the manager's value
        // unchanged.
        return ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSubscriberId();
    }


    /**
     *
     * @param srcStr
     *            原始字符串
     * @return 摘要经base64编码后的前16个字符, 如果有异常返回空串
     */
    public static String digestShort(String srcStr) {
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(ConfigStringDecoder.decode(""));
            // The input is encoded with the platform charset, and only the URL_SAFE flag is set,
            // so the Base64 text keeps its padding and trailing newline; cutting it to 16
            // characters drops both for any digest of 12 bytes or more, since 12 bytes encode to
            // exactly 16 characters.
            return Base64.encodeToString(digest.digest(srcStr.getBytes()),
                    Base64.URL_SAFE)
                    .substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            // Both catches only print and fall through to the empty-string return; a null input
            // lands in the second one.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得终端机器唯一标识
     */
    public static String getDeviceId(Context context) {
        return ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getDeviceId();
    }

    /**
     * 格式化mac地址
     * <li>转换为大写</li>
     */
    private static String normalizeMacAddress(String macAddeess) {
        // replace removes every occurrence of the decoded text, not only the first; the input must
        // not be null.
        return macAddeess.replace(ConfigStringDecoder.decode(""), "").toUpperCase();
    }

    public static int getSimState(Context context){
        return ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSimState();
    }

    public  static String getSimSerialNumber(Context context){
        return ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSimSerialNumber();
    }

    public static String getSimOperatorName(Context context){
        return ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSimOperatorName();
    }

    /**
     * 获取手机类型
     */
    public static String getPhoneTypeName(Context context) {
        String phoneType;
        int type = ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getPhoneType();
        // GSM and CDMA each map to their own decoded label; every other type falls to the default
        // label.
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = ConfigStringDecoder.decode("");
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = ConfigStringDecoder.decode("");
                break;
            default:
                phoneType = ConfigStringDecoder.decode("");
                break;
        }
        return phoneType;
    }

    /**
     * 获取SIM卡运营商类型
     */
    public static String getSimOperatorType(Context context){
        // getSimOperator gives the MCC+MNC code, compared against decoded codes: four codes share
        // the first label, then two single codes have one label each, and anything else gets the
        // fallback. Calling equals on the decoded side means a null operator just fails to match.
        String operator = ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSimOperator();
        if (ConfigStringDecoder.decode("").equals(operator) || ConfigStringDecoder.decode("").equals(operator) ||
                ConfigStringDecoder.decode("").equals(operator) || ConfigStringDecoder.decode("").equals(operator)) {
            return ConfigStringDecoder.decode("");
        } else if (ConfigStringDecoder.decode("").equals(operator)) {
            return ConfigStringDecoder.decode("");
        } else if (ConfigStringDecoder.decode("").equals(operator)) {
            return ConfigStringDecoder.decode("");
        }
        return ConfigStringDecoder.decode("MmQ+Knsleg==");
    }

    /**
     * 获取运营商名称
     */
    public static String getSimOperatorCategory(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSimOperator();
        // Same matching as getSimOperatorType, but the result starts as a decoded default that is
        // kept when nothing matches.
        String provider = ConfigStringDecoder.decode("");
        if (ConfigStringDecoder.decode("").equals(operator) || ConfigStringDecoder.decode("").equals(operator) ||
                ConfigStringDecoder.decode("").equals(operator) || ConfigStringDecoder.decode("").equals(operator)) {
            provider = ConfigStringDecoder.decode("");
        } else if (ConfigStringDecoder.decode("").equals(operator)) {
            provider = ConfigStringDecoder.decode("");
        } else if ((ConfigStringDecoder.decode("").equals(operator))) {
            provider = ConfigStringDecoder.decode("");
        }
        return provider;
    }


    /**
     * 获取sim卡的地区编号
     */
    public static String getSimCountryCode(Context context) {
        return ((TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""))).getSimCountryIso();
    }

    /**
     * Reads a MAC address from files, but only when Wi-Fi is off or its manager is missing; with
     * Wi-Fi on it returns null at once.
     */
    public static String getMacFromSystemFiles(Context context){
        WifiManager localWifiManager = (WifiManager) context.getSystemService(ConfigStringDecoder.decode(""));
        if (localWifiManager == null || !localWifiManager.isWifiEnabled())
        {
            try {
                String localWifiMac = null;
                // listFiles gives null for a missing or unreadable directory; the length check
                // then throws, and the outer catch turns that into a null result.
                File devicesClassNetFiles[] = new File(ConfigStringDecoder.decode("")).listFiles();
                int i = -1;
                for ( int n = 0; n < devicesClassNetFiles.length; n ++ )
                {
                    // Skips plain files and the one excluded name, compared ignoring case.
                    if ( ! devicesClassNetFiles[n].isDirectory() || ( devicesClassNetFiles[n].getName().equalsIgnoreCase( ConfigStringDecoder.decode("") ) ) )
                    {
                        continue;
                    }

                    FileInputStream in = null;
                    try
                    {
                        in = new FileInputStream( devicesClassNetFiles[n].getPath() + ConfigStringDecoder.decode("") );
                        // One successful byte read shows the file can be read; its index is kept
                        // and the search stops at the first such entry.
                        in.read();
                        // 取第一个可读取的目录
                        i = n;
                        break;
                    }
                    catch ( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // The finally block closes the stream on both paths; a close error is only
                        // printed.
                        if ( in != null )
                        {
                            try
                            {
                                in.close();
                            }
                            catch ( IOException ioe )
                            {
                                ioe.printStackTrace();
                            }

                            in = null;
                        }
                    }
                }

                // i stays -1 when no entry passed the probe, leaving localWifiMac null.
                if ( -1 != i )
                {
                    FileInputStream in = null;
                    try
                    {
                        in = new FileInputStream(new StringBuilder(ConfigStringDecoder.decode(""))
                                .append(devicesClassNetFiles[i].getName())
                                .append(ConfigStringDecoder.decode("")).toString());

                        // available() sizes the buffer and one read fills it; the bytes decode
                        // with the platform charset. Example: "ab12\n" is cut at the newline to
                        // "ab12", while a file holding only "\n" gives an empty string, which
                        // becomes null.
                        int available = in.available();
                        if ( available > 0 )
                        {
                            byte readbyte[] = new byte[available];
                            in.read( readbyte );
                            String macAddress = new String( readbyte );
                            localWifiMac = macAddress;
                            int macAddressSeprator = macAddress.indexOf( "\n" );
                            if ( macAddressSeprator != -1 )
                            {
                                localWifiMac = macAddress.substring( 0, macAddressSeprator );
                                if ( localWifiMac.length() == 0 )
                                {
                                    localWifiMac = null;
                                }
                            }

                        }
                    }
                    catch ( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        if ( in != null )
                        {
                            try
                            {
                                in.close();
                            }
                            catch ( IOException ioe )
                            {
                                ioe.printStackTrace();
                            }
                        }
                    }

                }
                // A null localWifiMac makes normalizeMacAddress throw; the outer catch prints it
                // and the method returns null.
                return normalizeMacAddress( localWifiMac );
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public static String getWifiMacAddress( Context context )
    {
        // Takes the address from the Wi-Fi manager's current connection info; a null at any step
        // gives null, and an address found is normalized.
        WifiManager wifiManager = (WifiManager) context.getSystemService(ConfigStringDecoder.decode("") );
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if ( wifiInfo != null )
            {
                String hardwareAddress = wifiInfo.getMacAddress();
                if ( hardwareAddress != null )
                {
                    return normalizeMacAddress( hardwareAddress );
                }
            }
        }
        return null;
    }


    /**
     * 返回终端机器标识的hash码
     *
     * @see #digestShort(String)
     */
    public static String getDeviceIdHash(Context context) {
        // A null device id reaches digestShort, whose getBytes call throws inside its try, so the
        // result is an empty string.
        return digestShort(getDeviceId(context));
    }



    /**
     * 设备信息：厂商、型号、系统版本与屏幕像素
     */
    public static String buildDeviceInfo(Context context) {
        // The screen size comes from the current display metrics, so it follows the current
        // orientation; for example "Maker|Model|11|1080*2340".
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
                + metrics.widthPixels + "*" + metrics.heightPixels;
    }

}
