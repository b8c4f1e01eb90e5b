/*
 * A session for the simple channel that adds nothing to Session: its constructor passes all four
 * values straight to the base class.
 */
package com.mi.milink.sdk.session.simplechannel;

import com.mi.milink.sdk.session.common.ServerProfile;
import com.mi.milink.sdk.session.persistent.Session;

/**
 * 简单通道上的会话：服务token过期不通知外部
 */
public class SessionForSimpleChannel extends Session
{
    public SessionForSimpleChannel(int sessionNO, ServerProfile serverProfile, String clientIp, String clientIsp)
    {
        super(sessionNO, serverProfile, clientIp, clientIsp);
    }
}
