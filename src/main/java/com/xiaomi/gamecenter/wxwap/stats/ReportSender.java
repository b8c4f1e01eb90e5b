package com.xiaomi.gamecenter.wxwap.stats;

import android.content.Context;

import com.naga.support.ConfigStringDecoder;
import com.wali.gamecenter.report.ReportManager;
import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.model.Bid522Report;
import com.wali.gamecenter.report.model.XmsdkReport;
import com.wali.gamecenter.report.utils.MD5;
import com.xiaomi.gamecenter.alipay.device.FileStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 统计数据上报工具类。
 */

public class ReportSender {

    private static Map<String, String> skipPackages = new HashMap<String, String>();
    static {
        skipPackages.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        skipPackages.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
    }

    private static ReportSender instance;

    private Context context;

    private static String appId;

    private String sessionIndex;

    private ReportSender(Context context) {
        this.context = context;
        this.sessionIndex = MD5.getMD5(UUID.randomUUID().toString().getBytes());
    }

    public static ReportSender getInstance() {
        return instance;
    }

    public static void init(Context context, String appId) {
        if (instance == null) {
            ReportManager.Init(context.getApplicationContext());
            instance = new ReportSender(context);
        }
        ReportSender.appId = appId;
    }

    public void sendReport(int code) {
        XmsdkReport report = new XmsdkReport(context);
        report.setAppid(appId);
        report.setNum(String.valueOf(code));
        report.setClient(ConfigStringDecoder.decode(""));
        report.setCpChannel(FileStorage.readAssetConfig(context));
        report.ver = ConfigStringDecoder.decode("");
        report.index = sessionIndex;
        report.send();
    }

    public void sendReportWithIndex(String index, int code) {
        XmsdkReport report = new XmsdkReport(context);
        report.setAppid(appId);
        report.setNum(String.valueOf(code));
        report.setClient(ConfigStringDecoder.decode(""));
        report.setCpChannel(FileStorage.readAssetConfig(context));
        report.ver = ConfigStringDecoder.decode("");
        report.index = index;
        report.send();
    }

    public void sendTypedReport(String index, ReportType type, int code) {
        XmsdkReport report = new XmsdkReport(context);
        report.setAppid(appId);
        report.setNum(String.valueOf(code));
        report.setType(type);
        report.setClient(ConfigStringDecoder.decode(""));
        report.setCpChannel(FileStorage.readAssetConfig(context));
        report.ver = ConfigStringDecoder.decode("");
        report.index = index;
        report.send();
    }

    public void refreshSessionIndex() {
        this.sessionIndex = MD5.getMD5(UUID.randomUUID().toString().getBytes());
    }

    public void sendBid522Report() {
        if (!skipPackages.containsKey(context.getPackageName())) {
            Bid522Report report = new Bid522Report(context);
            report.setAppid(appId);
            report.ver = ConfigStringDecoder.decode("");
            report.setChannelId(FileStorage.readAssetConfig(context));
            report.getExt().from = ConfigStringDecoder.decode("");
            report.send();
        }
    }

}
