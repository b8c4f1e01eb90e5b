/*
 * Dispatches a response by its MNS code to one of six hooks, then calls afterHandle, which
 * subclasses implement for the session. The request, the response and its code are saved in fields
 * before dispatch, so every hook and afterHandle can read them without parameters.
 */
package com.mi.milink.sdk.session.persistent;

import com.mi.milink.sdk.data.PacketData;
import com.mi.milink.sdk.session.common.Request;

/**
 * 按回包的MNS返回码处理请求
 */
public abstract class IMnsCodeCopeWays
{
    public static final int MNS_CODE_OK = 0;
    public static final int MNS_CODE_SERVICE_TOKEN_EXPIRED = 100;
    public static final int MNS_CODE_ACC_NEED_RETRY = 101;
    public static final int MNS_CODE_BUSINESS_TIMEOUT = 109;
    public static final int MNS_CODE_INTERNAL_TIMEOUT = 110;

    /**
     * These fields are overwritten on each handleResponse, so one instance serves one response at
     * a time.
     */
    protected Session mSession;
    protected Request mRequeset;
    protected PacketData mRecvData;
    protected int mRetCode;

    public IMnsCodeCopeWays(Session session)
    {
        mSession = session;
    }

    /** 按回包的MNS返回码调用对应的回调，然后afterHandle */
    public void handleResponse(Request request, PacketData recvData)
    {
        mRequeset = request;
        mRecvData = recvData;
        // recvData must not be null; its MNS code alone picks the hook, and the business code
        // plays no part.
        mRetCode = recvData.getMnsCode();
        switch (mRetCode)
        {
            case MNS_CODE_OK:
                onOk();
                break;
            case MNS_CODE_SERVICE_TOKEN_EXPIRED:
                onServerTokenExpired();
                break;
            case MNS_CODE_ACC_NEED_RETRY:
                onAccNeedRetry();
                break;
            case MNS_CODE_BUSINESS_TIMEOUT:
                onBusinessCmdTimeout();
                break;
            case MNS_CODE_INTERNAL_TIMEOUT:
                onInternalCmdTimeout();
                break;
            default:
                // Any code other than 0, 100, 101, 109 and 110 lands here, with the code passed
                // along.
                onUnknowMsnCode(mRetCode);
                break;
        }
        // Runs after every branch, including the unknown-code one, unless a hook throws.
        afterHandle();
    }

    protected abstract void afterHandle();

    protected abstract void onAccNeedRetry();

    protected abstract void onBusinessCmdTimeout();

    protected abstract void onInternalCmdTimeout();

    protected abstract void onOk();

    protected abstract void onServerTokenExpired();

    protected abstract void onUnknowMsnCode(int msnRetCode);
}
