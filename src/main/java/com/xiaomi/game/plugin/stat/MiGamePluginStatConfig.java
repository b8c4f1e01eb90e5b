/*
 * Carries the settings the stat code reads: the Builder collects context, app id and key, channel,
 * the DAU flag and a package list, and build copies them into final fields. The list is kept by
 * reference, so changes made to it after build show up in getSubChannel. Version and upload policy
 * are not set through the builder but worked out on each call.
 */
package com.xiaomi.game.plugin.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MiGamePluginStatConfig {
    /** crash reports are uploaded as soon as they are made */
    public static final int UPLOAD_POLICY_IMMEDIATE = 0;

    private final Context context;
    private final String appId;
    private final String appKey;
    private final String channel;
    private final boolean reportDAU;
    private final List<String> pkgNameList;

    private MiGamePluginStatConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.channel = builder.channel;
        this.reportDAU = builder.reportDAU;
        this.pkgNameList = builder.pkgNameList;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    /** the packages the builder was given, comma separated */
    public String getSubChannel() {
        // An empty list, the builder's default, gives an empty string; ["a", "b"] gives "a,b".
        return TextUtils.join(",", pkgNameList);
    }

    /** the app's version name */
    public String getVersion() {
        try {
            // Looked up from the package manager on every call; any failure, such as an unknown
            // package, yields an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** the startup report is the reported DAU */
    public boolean isStartupReportEnabled() {
        return reportDAU;
    }

    public int getUploadPolicy() {
        // Fixed at immediate; no builder setting changes it.
        return UPLOAD_POLICY_IMMEDIATE;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private String appKey;
        private String channel;
        private boolean reportDAU;
        /**
         * Starts empty so a config built without setPkgNameList still has a list.
         */
        private List<String> pkgNameList = new ArrayList<String>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setReportDAU(boolean reportDAU) {
            this.reportDAU = reportDAU;
            return this;
        }

        public Builder setPkgNameList(List<String> pkgNameList) {
            this.pkgNameList = pkgNameList;
            return this;
        }

        /**
         * No field is checked, so anything left unset stays null or false.
         */
        public MiGamePluginStatConfig build() {
            return new MiGamePluginStatConfig(this);
        }
    }
}
