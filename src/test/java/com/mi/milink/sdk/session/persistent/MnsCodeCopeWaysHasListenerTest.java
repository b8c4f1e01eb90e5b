/*
 * Tests how MnsCodeCopeWaysHasListener turns a response's mns code into calls on the request's
 * response listener, on its after-handle callback and on EventBus. The test class is both the
 * listener and the callback, and it also subscribes to ServerNotificationEvent. Every call and
 * every event therefore lands in one ordered list, which each test compares as a string. handle
 * sends a 3-byte request and answers it with a 4-byte response carrying the given code. Both
 * packets carry 5, which comes back as seqNo, and the response's 2 comes back as busi code.
 */
package com.mi.milink.sdk.session.persistent;

import static org.junit.Assert.assertEquals;

import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.data.PacketData;
import com.mi.milink.sdk.event.MiLinkEvent;
import com.mi.milink.sdk.session.common.Request;
import com.mi.milink.sdk.session.common.ServerProfile;
import com.mi.milink.sdk.session.simplechannel.SessionForSimpleChannel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MnsCodeCopeWaysHasListenerTest implements Request.ResponseListener, Request.AfterHandleCallBack {

    /**
     * Entries appear in the order of the calls, and the expected strings fix that order.
     */
    private final List<String> calls = new ArrayList<String>();
    private final Session session = new Session(7, new ServerProfile("127.0.0.1", 443, 1, 4), "127.0.9.9", "isp");

    @Before
    public void setUp() {
        Global.init(RuntimeEnvironment.getApplication(), new ClientAppInfo(1, 1, "release"));
        // Registering lets onEvent record events posted during handleResponse. tearDown
        // unregisters so the shared bus keeps no stale test objects.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MiLinkEvent.ServerNotificationEvent event) {
        calls.add("event " + event.mEventType);
    }

    @Override
    public void onDataSendSuccess(int errCode, PacketData data) {
        calls.add("success " + errCode + " " + data.getBusiCode());
    }

    @Override
    public void onDataSendFailed(int errCode, String errMsg) {
        calls.add("failed " + errCode);
    }

    @Override
    public void onCallBack(String ip, int port, String cmd, int busiCode, long beginTime, long endTime, int sendBytes,
            int receiveBytes, int seqNo, String clientIp, String clientIsp) {
        // Logs endTime >= beginTime as a boolean, so the string comparison does not depend on the
        // clock.
        calls.add("after " + ip + ":" + port + " " + cmd + " " + busiCode + " " + sendBytes + "/" + receiveBytes
                + " " + seqNo + " " + clientIp + " " + clientIsp + " " + (endTime >= beginTime));
    }

    private List<String> handle(Session on, int mnsCode) {
        // Clears earlier calls and returns the same list, so each result reflects only this
        // response.
        calls.clear();
        Request request = new Request(new PacketData("milink.cmd", 5, 0, 0, new byte[3]), this, this);
        // The 3-byte request and 4-byte response come back as 3/4 sent and received bytes. The
        // response's empty command shows up as an empty cmd field, hence the double space in the
        // expected strings.
        new MnsCodeCopeWaysHasListener(on).handleResponse(request, new PacketData("", 5, mnsCode, 2, new byte[4]));
        return calls;
    }

    @Test
    public void successReachesCallbackAndFiguresAfterHandle() {
        // Code 0 calls success with code 0 and the response's busi code 2, followed by the
        // after-handle call.
        assertEquals("[success 0 2, after 127.0.0.1:443  2 3/4 5 127.0.9.9 isp true]", handle(session, 0).toString());
    }

    /**
     * Code 100 posts ServiceTokenExpired before failing with 100. On a SessionForSimpleChannel
     * neither happens, and only the after-handle call remains.
     */
    @Test
    public void expiredTokenPostsEventAndFailsWith100() {
        assertEquals("[event ServiceTokenExpired, failed 100, after 127.0.0.1:443  100 3/4 5 127.0.9.9 isp true]",
                handle(session, 100).toString());
        // Built with a null server profile and empty client strings, which give the empty address,
        // port 0 and blank client fields expected below.
        Session simple = new SessionForSimpleChannel(8, null, "", "");
        assertEquals("[after :0  100 3/4 5   true]", handle(simple, 100).toString());
    }

    @Test
    public void timeoutsFailWith109AndUnknownCodeWithItself() {
        // Both 109 and 110 fail as 109, while a code with no special case, such as 555, fails with
        // itself.
        assertEquals("failed 109", handle(session, 109).get(0));
        assertEquals("failed 109", handle(session, 110).get(0));
        assertEquals("failed 555", handle(session, 555).get(0));
    }
}
