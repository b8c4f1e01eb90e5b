/*
 * Builds server profiles from system properties and keeps two remembered records in a private
 * SharedPreferences file. Each record is stored as a Java-serialized object encoded in Base64. The
 * optimum-server record is filed under a key that names the current network, so each mobile APN or
 * Wi-Fi access point keeps its own entry. Every profile built here uses the first port of
 * Const.ServerPort.PORT_ARRAY and protocol 1. A missing or undecodable entry reads as null, and a
 * failed write removes the entry.
 */
package com.mi.milink.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.base.os.info.NetworkDash;
import com.mi.milink.sdk.base.os.info.WifiDash;
import com.mi.milink.sdk.data.Const;
import com.mi.milink.sdk.session.common.OptimumServerData;
import com.mi.milink.sdk.session.common.RecentlyServerData;
import com.mi.milink.sdk.session.common.ServerProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器地址：默认、备用和测试地址来自设置（系统属性），最近连上的和当前网络优选的服务器存在应用的preferences里
 */
public class MiLinkIpInfoManager {

    /** 默认服务器的IP */
    public static final String PROP_DEFAULT_SERVER = "milink.server.default";
    /** 备用服务器的IP，以逗号分隔 */
    public static final String PROP_BACKUP_SERVERS = "milink.server.backup";
    /** 测试渠道所连服务器的IP */
    public static final String PROP_TEST_SERVER = "milink.server.test";

    /**
     * Server type codes stored in each ServerProfile built here; the test server reuses the
     * default type.
     */
    private static final int SERVER_TYPE_BACKUP = 2;
    private static final int SERVER_TYPE_DEFAULT = 4;

    private static final String PREFS_NAME = "milink_ip_info";
    private static final String KEY_RECENTLY = "recently_server";
    private static final String KEY_OPTIMUM_PREFIX = "optimum_server_";

    private static final MiLinkIpInfoManager sInstance = new MiLinkIpInfoManager();

    public static MiLinkIpInfoManager getInstance() {
        return sInstance;
    }

    public ServerProfile getDefaultServer() {
        // An unset property gives a profile whose IP is the empty string rather than null.
        return new ServerProfile(System.getProperty(PROP_DEFAULT_SERVER, ""), Const.ServerPort.PORT_ARRAY[0], 1,
                SERVER_TYPE_DEFAULT);
    }

    public List<ServerProfile> getBackupServerList() {
        List<ServerProfile> list = new ArrayList<ServerProfile>();
        for (String ip : System.getProperty(PROP_BACKUP_SERVERS, "").split(",")) {
            if (ip.trim().length() > 0) {
                list.add(new ServerProfile(ip.trim(), Const.ServerPort.PORT_ARRAY[0], 1, SERVER_TYPE_BACKUP));
            }
        }
        return list;
    }

    public ServerProfile[] getTestBackupIp() {
        return new ServerProfile[] {
                new ServerProfile(System.getProperty(PROP_TEST_SERVER, ""), Const.ServerPort.PORT_ARRAY[0], 1,
                        SERVER_TYPE_DEFAULT)
        };
    }

    public RecentlyServerData getRecentlyServerData() {
        // Null when nothing is stored or the stored text cannot be decoded.
        return (RecentlyServerData) read(KEY_RECENTLY);
    }

    public void setRecentlyServerData(RecentlyServerData data) {
        write(KEY_RECENTLY, data);
    }

    public OptimumServerData getCurrentApnOptimumServerData() {
        return (OptimumServerData) read(KEY_OPTIMUM_PREFIX + getCurrentApnKey());
    }

    public void setCurrentApnOptimumServerData(OptimumServerData data) {
        write(KEY_OPTIMUM_PREFIX + getCurrentApnKey(), data);
    }

    /** 当前网络：移动网络为接入点名称，Wifi为BSSID */
    private static String getCurrentApnKey() {
        // String.valueOf turns a null name into "null", so a mobile network with no APN name and a
        // non-mobile one with no BSSID both map to optimum_server_null.
        return String.valueOf(NetworkDash.isMobile() ? NetworkDash.getApnName() : WifiDash.getBSSID());
    }

    private static SharedPreferences getPrefs() {
        return Global.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Object read(String key) {
        // The null default marks a key never written; read returns null without trying to decode.
        String text = getPrefs().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(String key, Object data) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(data);
            out.close();
            // apply writes to disk asynchronously, though later reads in this process see the new
            // value at once.
            getPrefs().edit().putString(key, Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // On failure, such as a non-serializable object, the key is cleared so an older value
            // is not read back as current.
            getPrefs().edit().remove(key).apply();
        }
    }
}
