/*
 * Holds a list of server profiles next to the timestamp it inherits from ServerData, and is
 * Serializable. The getter returns the same list reference the setter stored, with no copy.
 * toString renders the list and timestamp between decoded text fragments.
 */
package com.mi.milink.sdk.session.common;

import com.mi.milink.sdk.util.CommonUtils;
import com.naga.support.ConfigStringDecoder;

import java.io.Serializable;
import java.util.List;

public class OptimumServerData extends ServerData implements Serializable {

    private static final long serialVersionUID = -8399070197793626196L;

    private List<ServerProfile> mOptimumServers = null;

    public List<ServerProfile> getOptimumServers() {
        return mOptimumServers;
    }

    public void setOptimumServers(List<ServerProfile> optimumServers) {
        this.mOptimumServers = optimumServers;
    }

    @Override
    public String toString() {
        // Joins the profiles with a decoded separator and appends getTimeStamp, wrapping both in
        // decoded prefix and suffix fragments.
        return ConfigStringDecoder.decode("PEUFEF0fQTMVQwJYAwFGARRjFQ==")
                + CommonUtils.join(mOptimumServers, ConfigStringDecoder.decode("XA=="))
                + ConfigStringDecoder.decode("S14cCVEhQD9YQEcXVQ==") + getTimeStamp()
                + ConfigStringDecoder.decode("Og==");
    }
}
