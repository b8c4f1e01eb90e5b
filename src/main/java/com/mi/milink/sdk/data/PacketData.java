/*
 * Immutable holder for one packet's fields, all set in the constructor; the byte array is kept as
 * passed and only its length is exposed.
 */
package com.mi.milink.sdk.data;

/**
 * 一个请求包或回包：命令、序号、MNS返回码、业务返回码和数据
 */
public class PacketData {

    private final String mCommand;
    private final int mSeqNo;
    private final int mMnsCode;
    private final int mBusiCode;
    private final byte[] mData;

    public PacketData(String command, int seqNo, int mnsCode, int busiCode, byte[] data) {
        mCommand = command;
        mSeqNo = seqNo;
        mMnsCode = mnsCode;
        mBusiCode = busiCode;
        mData = data;
    }

    public String getCommand() {
        return mCommand;
    }

    public int getSeqNo() {
        return mSeqNo;
    }

    public int getMnsCode() {
        return mMnsCode;
    }

    public int getBusiCode() {
        return mBusiCode;
    }

    /**
     * The length of the data in bytes, or 0 when there is no data.
     */
    public int getResponseSize() {
        return mData == null ? 0 : mData.length;
    }
}
