/*
 * Builds a fixed statistics configuration around the given Context and hands it to the
 * MiGamePluginStat singleton. The configuration holds the app id, key and channel, turns
 * daily-active reporting on and uses a one-entry package list.
 */
package com.xiaomi.gamecenter.alipay.report;

import android.content.Context;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.game.plugin.stat.MiGamePluginStat;
import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;

import java.util.ArrayList;

public class PluginStat {

    public static void init(Context context) {
        ArrayList<String> pkgNameList = new ArrayList<String>();
        pkgNameList.add(ConfigStringDecoder.decode(""));
        
        MiGamePluginStatConfig config = new MiGamePluginStatConfig.Builder()
                .setAppId(ConfigStringDecoder.decode(""))
                .setAppKey(ConfigStringDecoder.decode(""))
                .setChannel(ConfigStringDecoder.decode(""))
                .setContext(context)
                .setReportDAU(true)
                .setPkgNameList(pkgNameList)
                .build();

        // Each call builds a fresh config and passes it on.
        MiGamePluginStat.getsInstance().initWithChannelAndPkgNameList(config);
    }
}
