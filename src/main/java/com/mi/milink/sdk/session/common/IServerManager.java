/*
 * Base for server choice: it holds a TCP server list and a cursor into it, hands out profiles one
 * by one and merges lists without duplicates. Subclasses fill the list and decide, in reset and
 * getNext, which profiles come back as arrays.
 */
package com.mi.milink.sdk.session.common;

import com.mi.milink.sdk.config.MiLinkIpInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器选择：reset给出首批要连的服务器，getNext在连接失败后给出下一批
 */
public abstract class IServerManager
{
    protected MiLinkIpInfoManager mIpInfoManager;

    protected List<ServerProfile> mTcpServerList = new ArrayList<ServerProfile>();

    /**
     * Index of the next profile to return; it only moves forward here, so a rebuilt list is read
     * from wherever the cursor was left unless it is set back to 0.
     */
    protected int mTcpServerListIndex = 0;

    protected IServerManager(MiLinkIpInfoManager ipInfoManager)
    {
        mIpInfoManager = ipInfoManager;
    }

    /** 列表中的下一个服务器，已用完时为null */
    protected ServerProfile getNextTcpProfile()
    {
        if (mTcpServerListIndex < mTcpServerList.size())
        {
            // Post-increment returns the current entry and moves past it, so each profile is
            // returned once.
            return mTcpServerList.get(mTcpServerListIndex++);
        }
        return null;
    }

    /** 把src中的服务器加到dest末尾，跳过空项和dest中已有的IP与端口 */
    protected void addServerProfileInSpecifiedList(List<ServerProfile> src, List<ServerProfile> dest)
    {
        for (ServerProfile profile : src)
        {
            // dest is checked again after each addition, so duplicates inside src also collapse to
            // their first occurrence.
            if (profile != null && !contains(dest, profile))
            {
                dest.add(profile);
            }
        }
    }

    private static boolean contains(List<ServerProfile> list, ServerProfile profile)
    {
        for (ServerProfile item : list)
        {
            // Only IP and port are compared, and protocol and server type are ignored, so the
            // first profile kept for an address wins.
            if (item.getServerIP().equals(profile.getServerIP()) && item.getServerPort() == profile.getServerPort())
            {
                return true;
            }
        }
        return false;
    }

    public abstract ServerProfile[] getNext(ServerProfile failedServer, int msgCode);

    public abstract ServerProfile[] reset(boolean change);

    public abstract void destroy();
}
