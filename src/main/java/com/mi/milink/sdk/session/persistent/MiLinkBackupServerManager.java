/*
 * Builds a list of backup TCP server candidates and hands them out to the caller one at a time.
 * The class is a lazily created singleton and shares its candidate list and cursor with the base
 * IServerManager. reset rebuilds the list and returns its first entry. On the test channel the
 * list pairs the test backup IP with each configured port; otherwise it is the shuffled backup
 * server list. After a protocol-1 failure, getNext returns one further candidate until the cursor
 * reaches the end of the list.
 */
package com.mi.milink.sdk.session.persistent;

import android.text.TextUtils;

import com.mi.milink.sdk.base.os.info.NetworkDash;
import com.mi.milink.sdk.config.MiLinkIpInfoManager;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.data.Const;
import com.mi.milink.sdk.debug.MiLinkLog;
import com.mi.milink.sdk.session.common.IServerManager;
import com.mi.milink.sdk.session.common.ServerProfile;
import com.naga.support.ConfigStringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiLinkBackupServerManager extends IServerManager
{
    /**
     * Sets how many profiles reset and getNext return per call, and the array sizes and loop
     * bounds follow it.
     */
    private static final int DEFAULT_SESSION_COUNT = 1;
    private static final String TAG = ConfigStringDecoder.decode("");
    
    /**
     * The field is volatile so that the double-checked getInstance never sees a half-built
     * instance published by another thread.
     */
    private static volatile MiLinkBackupServerManager sInstance = null;
    
    private MiLinkBackupServerManager()
    {
        super(MiLinkIpInfoManager.getInstance());
    }
    
    public static MiLinkBackupServerManager getInstance()
    {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each building an instance.
        if (sInstance == null)
        {
            synchronized (MiLinkBackupServerManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new MiLinkBackupServerManager();
                }
            }
        }
        
        return sInstance;
    }
    
    @Override
    public void destroy()
    {
        // Only the singleton reference is dropped, so the next getInstance call builds a new
        // manager while existing holders keep the old one.
        sInstance = null;
    }
    
    @Override
    public ServerProfile[] getNext(ServerProfile failedServer, int msgCode)
    {
        // Without a failed server, or without a network, no replacement is offered and the caller
        // gets null.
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
        // Only a protocol-1 failure yields a replacement, and any other protocol falls through to
        // null.
        switch (failedServer.getProtocol())
        {
            case 1:
                // An index equal to the size means reset's list is used up. For example, with 3
                // entries reset moves the index to 1, two getNext calls move it to 3, and the next
                // call returns null.
                if (mTcpServerListIndex == mTcpServerList.size())
                {
                    MiLinkLog.i(TAG, ConfigStringDecoder.decode(""));
                    return null;
                }
                else
                {
                    ServerProfile[] serverProfiles = new ServerProfile[DEFAULT_SESSION_COUNT];
                    for (int i = 0; i < DEFAULT_SESSION_COUNT; i++)
                    {
                        serverProfiles[i] = getNextTcpProfile();
                    }
                    MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(serverProfiles[0]).toString());
                    return serverProfiles;
                }
            
            default:
                break;
        }
        return null;
    }
    
    @Override
    public ServerProfile[] reset(boolean change)
    {
        // A new list and a zero index make each reset start from the first candidate, discarding
        // earlier progress.
        mTcpServerList = new ArrayList<ServerProfile>();
        mTcpServerListIndex = 0;
        if (ClientAppInfo.isTestChannel())
        {
            // The test channel uses only the first test backup entry's IP, on every port, so the
            // list is as long as PORT_ARRAY. An empty IP leaves the list empty and reset returns
            // null.
            String testBackupIp = mIpInfoManager.getTestBackupIp()[0].getServerIP();
            if (TextUtils.isEmpty(testBackupIp) == false)
            {
                for (int port : Const.ServerPort.PORT_ARRAY)
                {
                    ServerProfile serverProfile = new ServerProfile(testBackupIp, port, 1, 4);
                    mTcpServerList.add(serverProfile);
                }
            }
        }
        else
        {
            List<ServerProfile> backupServerList = mIpInfoManager.getBackupServerList();
            if (backupServerList != null)
            {
                // Collections.shuffle reorders, in place, the list object returned by
                // getBackupServerList before its entries go through the base helper.
                Collections.shuffle(backupServerList);
                addServerProfileInSpecifiedList(backupServerList, mTcpServerList);
            }
        }
        if (!mTcpServerList.isEmpty())
        {
            ServerProfile[] serverProfiles = new ServerProfile[DEFAULT_SESSION_COUNT];
            for (int i = 0; i < DEFAULT_SESSION_COUNT; i++)
            {
                // This takes entry 0 and moves the index to 1, so the next getNext continues from
                // the second candidate.
                serverProfiles[i] = mTcpServerList.get(mTcpServerListIndex++);
            }
            
            for (int i = 0; i < DEFAULT_SESSION_COUNT; i++)
            {
                MiLinkLog.i(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(i).append(ConfigStringDecoder.decode("")).append(serverProfiles[i]).toString());
            }
            return serverProfiles;
        }
        return null;
    }
    
}
