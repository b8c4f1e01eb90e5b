/*
 * Wraps a request packet with its result listener and an optional statistics callback, and records
 * the creation time. Callers read the packet, size and sequence number through getters that
 * tolerate a null packet. Results are forwarded to the listener only when one was given.
 */
package com.mi.milink.sdk.session.common;

import com.mi.milink.sdk.data.PacketData;

/**
 * 会话上发出的一个请求
 */
public class Request {

    /** 请求的结果 */
    public interface ResponseListener {
        void onDataSendSuccess(int errCode, PacketData data);

        void onDataSendFailed(int errCode, String errMsg);
    }

    /** 回包处理后的统计数据，设了就不再交给InternalDataMonitor */
    public interface AfterHandleCallBack {
        void onCallBack(String ip, int port, String cmd, int busiCode, long beginTime, long endTime, int sendBytes,
                int receiveBytes, int seqNo, String clientIp, String clientIsp);
    }

    private final PacketData mData;
    private final ResponseListener mListener;
    private final AfterHandleCallBack mAfterHandleCallBack;
    /**
     * Taken when the Request object is built.
     */
    private final long mSentTime = System.currentTimeMillis();

    public Request(PacketData data, ResponseListener listener, AfterHandleCallBack afterHandleCallBack) {
        mData = data;
        mListener = listener;
        mAfterHandleCallBack = afterHandleCallBack;
    }

    public PacketData getData() {
        return mData;
    }

    public long getSentTime() {
        return mSentTime;
    }

    /**
     * The packet's data length, or 0 when there is no packet or no data.
     */
    public int getSize() {
        return mData == null ? 0 : mData.getResponseSize();
    }

    /**
     * Returns 0 when there is no packet, the same as for a packet whose sequence number is 0.
     */
    public int getSeqNo() {
        return mData == null ? 0 : mData.getSeqNo();
    }

    public AfterHandleCallBack getAfterHandleCallBack() {
        return mAfterHandleCallBack;
    }

    public void onDataSendSuccess(int errCode, PacketData data) {
        // With no listener, the result is dropped without notice.
        if (mListener != null) {
            mListener.onDataSendSuccess(errCode, data);
        }
    }

    public void onDataSendFailed(int errCode, String errMsg) {
        if (mListener != null) {
            mListener.onDataSendFailed(errCode, errMsg);
        }
    }
}
