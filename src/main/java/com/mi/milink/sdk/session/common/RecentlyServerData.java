/*
 * Holds a single server profile next to the timestamp it inherits from ServerData, and is
 * Serializable. toString renders both between decoded text fragments.
 */
package com.mi.milink.sdk.session.common;

import com.naga.support.ConfigStringDecoder;

import java.io.Serializable;

public class RecentlyServerData extends ServerData implements Serializable {

    private static final long serialVersionUID = -8451531193007968621L;

    private ServerProfile mRecentlyServer = null;

    public ServerProfile getRecentlyServer() {
        return mRecentlyServer;
    }

    public void setRecentlyServer(ServerProfile recentlyServer) {
        this.mRecentlyServer = recentlyServer;
    }

    @Override
    public String toString() {
        // An unset profile is concatenated as the text null, so toString does not dereference a
        // null mRecentlyServer.
        return ConfigStringDecoder.decode("PFgQB1EcQDJMZARaJgFGBFEsZUIITBwIUVIJfg==")
                + (mRecentlyServer != null ? mRecentlyServer.toString() : null)
                + ConfigStringDecoder.decode("S14cCVEhQD9YQEcXVQ==") + getTimeStamp()
                + ConfigStringDecoder.decode("Og==");
    }
}
