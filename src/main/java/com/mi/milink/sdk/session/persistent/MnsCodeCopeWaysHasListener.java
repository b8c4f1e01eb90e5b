/*
 * Handles the outcome of one request on a session by routing each result case to the request's own
 * callbacks, and then reports per-request statistics. onOk passes the response to the success
 * callback and replaces mRetCode with the response's business code, which is the code afterHandle
 * reports. The timeout, retry, token-expiry and unknown-code cases turn into failure calls on the
 * request or a retry on the session. Token expiry also posts an EventBus notification, except on
 * SessionForSimpleChannel sessions, where it does nothing at all.
 */
package com.mi.milink.sdk.session.persistent;

import android.text.TextUtils;

import com.mi.milink.sdk.debug.InternalDataMonitor;
import com.mi.milink.sdk.debug.MiLinkLog;
import com.mi.milink.sdk.event.MiLinkEvent;
import com.mi.milink.sdk.session.simplechannel.SessionForSimpleChannel;
import com.naga.support.ConfigStringDecoder;

import org.greenrobot.eventbus.EventBus;

public class MnsCodeCopeWaysHasListener extends IMnsCodeCopeWays
{
    private static final String CLASSTAG = ConfigStringDecoder.decode("");
    /**
     * The log tag is set per instance in the constructor and combines the session number with the
     * class tag.
     */
    private String TAG;
    
    public MnsCodeCopeWaysHasListener(Session session)
    {
        super(session);
        TAG = String.format(ConfigStringDecoder.decode(""), session.getSessionNO(), CLASSTAG);
    }
    
    @Override
    protected void afterHandle()
    {
        // 调用callback
        String ip = mSession.getServerProfileForStatistic() != null ? mSession.getServerProfileForStatistic().getServerIP() : "";
        int port = mSession.getServerProfileForStatistic() != null ? mSession.getServerProfileForStatistic().getServerPort() : 0;
        //回包时如果带了命令则用命令，没带用原包
        String serverCmd = mRecvData.getCommand();
        int busiCode = mRetCode;
        // The elapsed time runs from the request's sent time to now, in milliseconds.
        long beginTime = mRequeset.getSentTime();
        long endTime = System.currentTimeMillis();
        int sendBytes = mRequeset.getSize();
        int receiveBytes = mRecvData.getResponseSize();
        int seqNo = mRequeset.getSeqNo();
        String localip = mSession.getClientIp();
        String ispInfo = mSession.getClientIsp();
        //有定制量用定制量，没有再上报
        if(mRequeset.getAfterHandleCallBack()!=null)
        {
            // A request with its own callback receives the response command exactly as received,
            // even if it is empty, and the monitor is skipped.
            mRequeset.getAfterHandleCallBack().onCallBack(ip, port, serverCmd, busiCode, beginTime, endTime, sendBytes, receiveBytes, seqNo, localip, ispInfo);
        }
        else
        {
            // The command falls back from the response's command to the request data's command and
            // then to empty. An empty result is logged with the sequence number instead of traced.
            serverCmd = TextUtils.isEmpty(serverCmd)?(mRequeset.getData()!=null?mRequeset.getData().getCommand():""):serverCmd;
            if(!TextUtils.isEmpty(serverCmd))
            {
            InternalDataMonitor.getInstance().trace(ip, port, serverCmd, busiCode, beginTime, endTime, sendBytes, receiveBytes, seqNo, localip, ispInfo);
            }
            else
            {
                MiLinkLog.e(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(mRequeset.getSeqNo()).toString());
            }
        }
    }
    
    @Override
    protected void onAccNeedRetry()
    {
        // The retry is delegated to the session together with the request.
        mSession.onAccNeedRetryWithClientInfo(mRequeset);
    }
    
    @Override
    protected void onBusinessCmdTimeout()
    {
        // 业务超时
        mRequeset.onDataSendFailed(MNS_CODE_BUSINESS_TIMEOUT, ConfigStringDecoder.decode(""));
    }
    
    @Override
    protected void onInternalCmdTimeout()
    {
        // Internal timeouts report the same code as business timeouts.
        mRequeset.onDataSendFailed(MNS_CODE_BUSINESS_TIMEOUT, ConfigStringDecoder.decode(""));
    }
    
    @Override
    protected void onOk()
    {
        // 调用callback
        mRequeset.onDataSendSuccess(0, mRecvData);
        
        // mRetCode is set after the success callback, so afterHandle reports the response's
        // business code.
        mRetCode = mRecvData.getBusiCode();
    }
    
    @Override
    protected void onServerTokenExpired()
    {
        // For simple-channel sessions, neither the event is posted nor the request failed.
        if (mSession instanceof SessionForSimpleChannel)
        {
            return;
        }
        //如果要访问服务token,外部需要监听故需要告诉外部
        EventBus.getDefault().post(new MiLinkEvent.ServerNotificationEvent(MiLinkEvent.ServerNotificationEvent.EventType.ServiceTokenExpired));
        // 调用callback
        mRequeset.onDataSendFailed(MNS_CODE_SERVICE_TOKEN_EXPIRED, ConfigStringDecoder.decode(""));
    }
    
    @Override
    protected void onUnknowMsnCode(int msnRetCode)
    {
        // The unrecognised code is passed through unchanged to the request's failure callback.
        mRequeset.onDataSendFailed(msnRetCode, ConfigStringDecoder.decode(""));
    }
}
