package com.wali.gamecenter.report.model;

import android.content.Context;

import com.wali.gamecenter.report.ReportManager;
import com.wali.gamecenter.report.ReportType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the report library's SDK event report: an event number with the app's id,
 * client, CP channel and type; {@link #send()} hands its fields to {@link ReportManager}.
 */
public class XmsdkReport {
    public String ver;
    public String index;

    private final Context context;
    private String appid;
    private String num;
    private String client;
    private String cpChannel;
    private ReportType type;

    public XmsdkReport(Context context) {
        this.context = context;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCpChannel(String cpChannel) {
        this.cpChannel = cpChannel;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    public boolean send() {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("pkg", context.getPackageName());
        fields.put("appid", appid);
        fields.put("num", num);
        fields.put("client", client);
        fields.put("cpChannel", cpChannel);
        fields.put("type", type == null ? null : type.name());
        fields.put("ver", ver);
        fields.put("index", index);
        return ReportManager.deliver("xmsdk", fields);
    }
}
