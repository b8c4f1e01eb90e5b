/*
 * Sends counted events through the report library under a static app id, using one process-wide
 * instance that init creates. Event reports carry the event number, a fixed client and version
 * string, the channel read from assets on each call, and an index. The index is either the
 * instance's random session id or one the caller supplies. getInstance returns null until init has
 * run, so every caller depends on init happening first.
 */
package com.xiaomi.gamecenter.alipay.report;

import android.content.Context;

import com.naga.support.ConfigStringDecoder;
import com.wali.gamecenter.report.ReportManager;
import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.model.Bid522Report;
import com.wali.gamecenter.report.model.XmsdkReport;
import com.wali.gamecenter.report.utils.MD5;
import com.xiaomi.gamecenter.alipay.device.FileStorage;
import com.xiaomi.gamecenter.alipay.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReportHelper {

    /**
     * An MD5 of a fresh random UUID. It is shared by every reportCount call until renewSessionId
     * replaces it.
     */
    private String sessionId;
    private static ReportHelper instance;
    private Context context;
    private static String appId;
    /**
     * Only the keys are consulted, by reportBid522. The values are never read.
     */
    private static Map<String, String> skipPackages = new HashMap<String, String>();
    static {
        skipPackages.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        skipPackages.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
    }

    // singleton class
    private ReportHelper(Context context) {
        this.context = context;
        sessionId = MD5.getMD5(UUID.randomUUID().toString().getBytes());
    }

    public static ReportHelper getInstance() {
        return instance;
    }

    /**
     * Only the first call sets up ReportManager, with the application context, and stores ctx
     * itself. Every call, including later ones, overwrites the static appId.
     */
    public static void init(Context ctx, String appId) {
        if (instance == null) {
            ReportManager.Init(ctx.getApplicationContext());
            instance = new ReportHelper(ctx);
        }
        ReportHelper.appId = appId;
    }

    public void reportCount(int eventId) {
        Logger.debug(ConfigStringDecoder.decode("") + eventId);
        XmsdkReport report = new XmsdkReport(context);
        report.setAppid(appId);
        report.setNum(String.valueOf(eventId));
        report.setClient(ConfigStringDecoder.decode(""));
        report.setCpChannel(FileStorage.readAssetConfig(context));
        report.ver = ConfigStringDecoder.decode("");
        report.index = sessionId;
        report.send();
    }

    /**
     * Sends the same fields as reportCount, but the index comes from the caller instead of the
     * session id.
     */
    public void reportIndexedCount(String index, int eventId) {
        XmsdkReport report = new XmsdkReport(context);
        report.setAppid(appId);
        report.setNum(String.valueOf(eventId));
        report.setClient(ConfigStringDecoder.decode(""));
        report.setCpChannel(FileStorage.readAssetConfig(context));
        report.ver = ConfigStringDecoder.decode("");
        report.index = index;
        report.send();
    }

    public void reportTyped(String index, ReportType type, int eventId) {
        XmsdkReport report = new XmsdkReport(context);
        report.setAppid(appId);
        report.setNum(String.valueOf(eventId));
        report.setType(type);
        report.setClient(ConfigStringDecoder.decode(""));
        report.setCpChannel(FileStorage.readAssetConfig(context));
        report.ver = ConfigStringDecoder.decode("");
        report.index = index;
        report.send();
    }

    public void renewSessionId() {
        sessionId = MD5.getMD5(UUID.randomUUID().toString().getBytes());
    }

    public void reportBid522() {
        // Apps whose package name is a key in skipPackages send nothing.
        if (!skipPackages.containsKey(context.getPackageName())) {
            Bid522Report mBid522 = new Bid522Report(context);
            mBid522.setAppid(appId);
            mBid522.ver = ConfigStringDecoder.decode("");
            mBid522.setChannelId(FileStorage.readAssetConfig(context));
            mBid522.getExt().from = ConfigStringDecoder.decode("");
            mBid522.send();
        }
    }
}
