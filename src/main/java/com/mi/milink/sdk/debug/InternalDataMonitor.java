/*
 * Singleton that turns one request's timing and codes into a MonitorItem and passes it to
 * MiLinkMonitor.
 */
package com.mi.milink.sdk.debug;

import com.mi.milink.sdk.base.os.info.NetworkDash;

/**
 * MiLink内部的服务监控：每次请求记一项，交给MiLinkMonitor上报
 */
public class InternalDataMonitor {

    private static final InternalDataMonitor sInstance = new InternalDataMonitor();

    public static InternalDataMonitor getInstance() {
        return sInstance;
    }

    /** 记下一次请求：busiCode为0即成功，耗时为endTime - beginTime */
    public void trace(String ip, int port, String cmd, int busiCode, long beginTime, long endTime, int sendBytes,
            int receiveBytes, int seqNo, String clientIp, String clientIsp) {
        MonitorItem item = new MonitorItem();
        item.isSuccess = busiCode == 0;
        // For example, a beginTime of 1000 and an endTime of 1250 give a waste of 250 ms.
        item.waste = endTime - beginTime;
        item.apn = NetworkDash.getApnName();
        // 1 for a mobile network and 2 for anything else, including no network at all.
        item.apnType = NetworkDash.isMobile() ? 1 : 2;
        item.accip = ip;
        item.port = port;
        item.errorCode = busiCode;
        item.seq = seqNo;
        MiLinkMonitor.getInstance().addMonitorItem(item);
    }
}
