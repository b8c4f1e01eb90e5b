/*
 * Chooses which primary TCP servers a session should connect to, and in what order, as a lazily
 * created singleton sharing its list and cursor with IServerManager. Outside the test channel,
 * reset orders candidates as follows: shuffled optimum servers for the current APN, minus the
 * recent server's IP and capped at the port count, then the default server IP on every port, then
 * the shuffled backup list. If the recent server appeared among the optimum ones, reset returns
 * that server alone. Otherwise it returns the first four candidates. getNext hands out further
 * candidates after protocol-1 failures, four at a time for server type 3 and one at a time
 * otherwise.
 */
package com.mi.milink.sdk.session.persistent;

import android.text.TextUtils;

import com.mi.milink.sdk.base.os.info.NetworkDash;
import com.mi.milink.sdk.config.MiLinkIpInfoManager;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.data.Const;
import com.mi.milink.sdk.debug.MiLinkLog;
import com.mi.milink.sdk.session.common.IServerManager;
import com.mi.milink.sdk.session.common.OptimumServerData;
import com.mi.milink.sdk.session.common.RecentlyServerData;
import com.mi.milink.sdk.session.common.ServerProfile;
import com.naga.support.ConfigStringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiLinkServerManager extends IServerManager
{

    private static final String TAG = ConfigStringDecoder.decode("");
    
    /**
     * The field is volatile so that the double-checked getInstance never sees a half-built
     * instance from another thread.
     */
    private static volatile MiLinkServerManager sInstance = null;
    
    private MiLinkServerManager()
    {
        super(MiLinkIpInfoManager.getInstance());
    }
    
    public static MiLinkServerManager getInstance()
    {
        // This uses the same double-checked locking as the backup manager, so only one instance is
        // built even under concurrent first calls.
        if (sInstance == null)
        {
            synchronized (MiLinkServerManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new MiLinkServerManager();
                }
            }
        }
        
        return sInstance;
    }
    
    @Override
    public void destroy()
    {
        // Clearing the reference makes the next getInstance call build a fresh manager with its
        // own list.
        sInstance = null;
    }
    
    @Override
    public ServerProfile[] getNext(ServerProfile failedServer, int msgCode)
    {
        // With no failed server or no network, null is returned and no further candidate is
        // offered.
        if (failedServer == null)
        {
            MiLinkLog.e(TAG, ConfigStringDecoder.decode(""));
            return null;
        }
        
        if (!NetworkDash.isAvailable())
        {
            MiLinkLog.e(TAG, ConfigStringDecoder.decode(""));
            return null;
        }
        
        MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(failedServer).append(ConfigStringDecoder.decode("")).append(msgCode).toString());
        switch (failedServer.getProtocol())
        {
            case 1:
                // For a failed server of type 3, four slots are filled from getNextTcpProfile.
                // This branch does not compare the index with the list size.
                if (failedServer.getServerType() == 3)
                {
                    ServerProfile[] retServerProfiles = new ServerProfile[4];
                    for (int i = 0; i < 4; i++)
                    {
                        retServerProfiles[i] = getNextTcpProfile();
                        MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(i).append(ConfigStringDecoder.decode("")).append(retServerProfiles[i]).toString());
                    }
                    return retServerProfiles;
                }
                else
                {
                    // For other server types, a single candidate is returned per failure until the
                    // index equals the list size, and then null.
                    if (mTcpServerListIndex == mTcpServerList.size())
                    {
                        MiLinkLog.i(TAG, ConfigStringDecoder.decode(""));
                        return null;
                    }
                    else
                    {
                        ServerProfile[] serverProfiles = new ServerProfile[1];
                        for (int i = 0; i < 1; i++)
                        {
                            serverProfiles[i] = getNextTcpProfile();
                        }
                        MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(serverProfiles[0]).toString());
                        return serverProfiles;
                    }
                }
            
            default:
                break;
        }
        return null;
    }
    
    @Override
    public ServerProfile[] reset(boolean change)
    {
        mTcpServerList = new ArrayList<ServerProfile>();
        mTcpServerListIndex = 0;
        if (!ClientAppInfo.isTestChannel())
        {
            List<ServerProfile> preferredList = new ArrayList<ServerProfile>();
            // This flag becomes true only when the recent server's IP is also in the optimum list,
            // and it decides the early return below.
            boolean hasRecently = false;
            // 先最近
            RecentlyServerData recentlyServerData = mIpInfoManager.getRecentlyServerData();
            // When there is no recent data, this profile stays null and no optimum entry is
            // excluded.
            ServerProfile recentlyServerProfile = null != recentlyServerData ? recentlyServerData.getRecentlyServer() : null;
            
            // 优选
            OptimumServerData optimumServerData = mIpInfoManager.getCurrentApnOptimumServerData();
            if (null != optimumServerData)
            {
                List<ServerProfile> optimumServerList = optimumServerData.getOptimumServers();
                // 打乱优选IP的列表
                if (null != optimumServerList)
                {
                    Collections.shuffle(optimumServerList);
                    // 优选列表，去掉最近
                    for (ServerProfile serverProfile : optimumServerList)
                    {
                        if (null != serverProfile)
                        {
                            // Entries are matched to the recent server by IP only, so that IP is
                            // dropped from the preferred list whatever its port, and the flag is
                            // set instead.
                            if (recentlyServerProfile == null
                                    || !serverProfile.getServerIP().equals(recentlyServerProfile.getServerIP()))
                            {
                                // The preferred list is capped at the number of ports. For
                                // example, with a four-port array and six shuffled non-recent
                                // entries, only the first four are kept.
                                if (preferredList.size() < Const.ServerPort.PORT_ARRAY.length)
                                {
                                    preferredList.add(serverProfile);
                                }
                            }
                            else
                            {
                                hasRecently = true;
                            }
                        }
                    }
                    
                    addServerProfileInSpecifiedList(preferredList, mTcpServerList);
                }
            }

            // The default server IP is added on every port after the preferred entries, so it is
            // tried only once they are used up. getDefaultServer is called again for each port.
            for (int port : Const.ServerPort.PORT_ARRAY)
            {
                ServerProfile serverProfile = new ServerProfile(mIpInfoManager.getDefaultServer().getServerIP(), port, 1, 4);
                mTcpServerList.add(serverProfile);
            }
            
            // 备用IP最后
            List<ServerProfile> backupServerList = mIpInfoManager.getBackupServerList();
            if (backupServerList != null)
            {
                // Backup servers are shuffled in place and appended last, after the default-server
                // entries.
                Collections.shuffle(backupServerList);
                addServerProfileInSpecifiedList(backupServerList, mTcpServerList);
            }
            
            // The recent server is returned alone while the index stays 0, so a following getNext
            // starts from the first preferred entry.
            if (hasRecently)
            {
                ServerProfile[] serverProfiles = {recentlyServerProfile};
                MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(change).append(ConfigStringDecoder.decode("")).append(recentlyServerProfile).toString());
                return serverProfiles;
            }
        }
        else
        {
            // The test channel uses only the first test backup IP, paired with every port. An
            // empty IP leaves the list empty and null is returned.
            String testIp = mIpInfoManager.getTestBackupIp()[0].getServerIP();
            if (TextUtils.isEmpty(testIp) == false)
            {
                for (int port : Const.ServerPort.PORT_ARRAY)
                {
                    ServerProfile serverProfile = new ServerProfile(testIp, port, 1, 4);
                    mTcpServerList.add(serverProfile);
                }
            }
            
        }
        if (mTcpServerList.isEmpty())
        {
            return null;
        }
        // Four entries are taken in order, moving the index to 4. For example, with two preferred
        // entries followed by default-server ports, the result is both preferred entries and the
        // first two default-port entries.
        ServerProfile[] serverProfiles = new ServerProfile[4];
        for (int i = 0; i < 4; i++)
        {
            serverProfiles[i] = mTcpServerList.get(mTcpServerListIndex++);
        }
        
        for (int i = 0; i < 4; i++)
        {
            MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(change).append(ConfigStringDecoder.decode("")).append(i).append(ConfigStringDecoder.decode("")).append(serverProfiles[i]).toString());
        }
        return serverProfiles;
    }
}
