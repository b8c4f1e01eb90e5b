package com.wali.gamecenter.report.model;

import android.content.Context;

import com.wali.gamecenter.report.ReportManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the report library's bid 522 report (the app's start, with its channel and the
 * source in {@link Ext#from}); {@link #send()} hands its fields to {@link ReportManager}.
 */
public class Bid522Report {
    public String ver;

    private final Context context;
    private final Ext ext = new Ext();
    private String appid;
    private String channelId;

    public static class Ext {
        public String from;
    }

    public Bid522Report(Context context) {
        this.context = context;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Ext getExt() {
        return ext;
    }

    public boolean send() {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("pkg", context.getPackageName());
        fields.put("appid", appid);
        fields.put("channelId", channelId);
        fields.put("ver", ver);
        fields.put("from", ext.from);
        return ReportManager.deliver("bid522", fields);
    }
}
