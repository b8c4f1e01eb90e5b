/*
 * Keeps one long-lived server session's fixed data: its number, its server profile, and the client
 * IP and carrier as the server sees them. All four are set once in the constructor and only read
 * afterwards. Requests that the access layer wants resent with client information are collected in
 * a queue that subclasses can reach.
 */
package com.mi.milink.sdk.session.persistent;

import com.mi.milink.sdk.session.common.Request;
import com.mi.milink.sdk.session.common.ServerProfile;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 与一个服务器的长连接会话
 */
public class Session
{
    private final int mSessionNO;
    private final ServerProfile mServerProfile;
    private final String mClientIp;
    private final String mClientIsp;

    /** 接入层要求带上客户端信息重发的请求 */
    protected final Queue<Request> mRetryQueue = new ConcurrentLinkedQueue<Request>();

    public Session(int sessionNO, ServerProfile serverProfile, String clientIp, String clientIsp)
    {
        mSessionNO = sessionNO;
        mServerProfile = serverProfile;
        mClientIp = clientIp;
        mClientIsp = clientIsp;
    }

    public int getSessionNO()
    {
        return mSessionNO;
    }

    public ServerProfile getServerProfileForStatistic()
    {
        return mServerProfile;
    }

    /** 服务器看到的客户端IP */
    public String getClientIp()
    {
        return mClientIp;
    }

    /** 服务器看到的客户端运营商 */
    public String getClientIsp()
    {
        return mClientIsp;
    }

    /**
     * Appends to a lock-free queue, so any thread may call this. A null request throws
     * NullPointerException because the queue rejects nulls.
     */
    public void onAccNeedRetryWithClientInfo(Request request)
    {
        mRetryQueue.add(request);
    }
}
