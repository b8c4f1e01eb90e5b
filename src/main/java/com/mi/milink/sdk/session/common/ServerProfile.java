/*
 * Immutable, serializable description of one server, compared elsewhere by IP and port; toString
 * lists all four fields for logs.
 */
package com.mi.milink.sdk.session.common;

import java.io.Serializable;

/**
 * 一个服务器：IP、端口、协议（1为TCP）和服务器类型
 */
public class ServerProfile implements Serializable {

    /**
     * Fixed, so Java serialization accepts stored copies as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String mServerIP;
    private final int mServerPort;
    private final int mProtocol;
    private final int mServerType;

    public ServerProfile(String serverIP, int serverPort, int protocol, int serverType) {
        mServerIP = serverIP;
        mServerPort = serverPort;
        mProtocol = protocol;
        mServerType = serverType;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public int getServerType() {
        return mServerType;
    }

    @Override
    public String toString() {
        return "ServerProfile [serverIP=" + mServerIP + ", serverPort=" + mServerPort + ", protocol=" + mProtocol
                + ", serverType=" + mServerType + "]";
    }
}
