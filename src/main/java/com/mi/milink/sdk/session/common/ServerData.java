/*
 * Serializable base that stamps its creation time in milliseconds; the field is serialized, so a
 * record read back keeps its original time.
 */
package com.mi.milink.sdk.session.common;

import java.io.Serializable;

/**
 * 记下的服务器数据，带记录时间
 */
public class ServerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mTimeStamp = System.currentTimeMillis();

    public long getTimeStamp() {
        return mTimeStamp;
    }
}
