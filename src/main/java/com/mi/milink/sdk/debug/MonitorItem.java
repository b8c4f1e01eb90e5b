/*
 * Mutable record of one request, filled field by field; BaseDataMonitor groups items by accip.
 */
package com.mi.milink.sdk.debug;

/**
 * 一次服务请求的监控项
 */
public class MonitorItem {
    public boolean isSuccess;
    /** 耗时，毫秒 */
    public long waste;
    public String apn;
    /** 网络类型：1为移动网络，2为其他 */
    public int apnType;
    public String accip;
    public int port;
    public int errorCode;
    public int seq;
}
