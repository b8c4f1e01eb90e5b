/*
 * Tests that MiLinkMonitor collects traced request items per server IP and posts them to a stat
 * endpoint. A local HTTP server receives the posts and records each body URL-decoded, along with
 * each Host header. The PROP_STAT_URL and PROP_STAT_IP_URL properties point the monitor at that
 * server or at a closed port. Each test traces one request through MnsCodeCopeWaysHasListener,
 * then calls doPostData or doPostDataAtOnce. Posting needs either a signed-in user id or
 * setEnableWithLogoutStatus(true); with neither, the items are discarded and never posted.
 */
package com.mi.milink.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mi.milink.sdk.account.manager.MiAccountManager;
import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.data.PacketData;
import com.mi.milink.sdk.session.common.Request;
import com.mi.milink.sdk.session.common.ServerProfile;
import com.mi.milink.sdk.session.persistent.MnsCodeCopeWaysHasListener;
import com.mi.milink.sdk.session.persistent.Session;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MiLinkMonitorTest {

    // the stats fields' names are hidden: all keys are "", each object keeps its last value
    private static final String POSTED = "={\"\":[{\"\":[]}]}";

    /**
     * Blocking queues let the test wait, through poll, for a post that arrives on the server's
     * thread.
     */
    private final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<String>();
    private final LinkedBlockingQueue<String> hosts = new LinkedBlockingQueue<String>();
    /**
     * The monitor is a shared singleton, so setUp clears its item map and tearDown resets its
     * flags.
     */
    private final MiLinkMonitor monitor = MiLinkMonitor.getInstance();
    private HttpServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        Global.init(RuntimeEnvironment.getApplication(), new ClientAppInfo(1, 1, "release"));
        // Without this, items traced by an earlier test would be posted here.
        monitor.mMonitorItemMap.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            // Length -1 means no response body, so the monitor gets back an empty 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stat";
        // Both the domain url and the IP url point at this server unless a test overrides them.
        System.setProperty(BaseDataMonitor.PROP_STAT_URL, serverUrl);
        System.setProperty(BaseDataMonitor.PROP_STAT_IP_URL, serverUrl);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Restores the logged-out setting and the empty user id, so the next test starts disabled
        // and signed out.
        monitor.setEnableWithLogoutStatus(false);
        MiAccountManager.getInstance().setUserId("");
        System.clearProperty(BaseDataMonitor.PROP_STAT_URL);
        System.clearProperty(BaseDataMonitor.PROP_STAT_IP_URL);
        System.clearProperty(BaseDataMonitor.PROP_STAT_HOST);
    }

    // no after-handle callback: InternalDataMonitor.trace records it
    private static void traceOneRequest() {
        Session session = new Session(1, new ServerProfile("127.0.0.1", 443, 1, 4), "", "");
        // Null listener and null after-handle callback, so the trace goes to the monitor as the
        // note above describes.
        Request request = new Request(new PacketData("milink.cmd", 9, 0, 0, new byte[1]), null, null);
        new MnsCodeCopeWaysHasListener(session).handleResponse(request, new PacketData("", 9, 0, 0, new byte[1]));
    }

    /**
     * A signed-in user id alone allows posting, and a successful post empties the item map.
     */
    @Test
    public void tracedItemsArePostedAsJsonForSignedInUser() throws Exception {
        MiAccountManager.getInstance().setUserId("42");
        traceOneRequest();
        // One item sits under the server IP taken from the session profile.
        assertEquals(1, monitor.mMonitorItemMap.get("127.0.0.1").size());
        monitor.doPostData();
        assertEquals(POSTED, posted.poll(5, TimeUnit.SECONDS));
        assertTrue(monitor.mMonitorItemMap.isEmpty());
    }

    @Test
    public void itemsAreKeptWhenBothAddressesFailThenPostedByIp() throws Exception {
        monitor.setEnableWithLogoutStatus(true);
        // Binding and then closing yields a port that is almost surely free, so connections to it
        // are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String closedUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/stat";
        System.setProperty(BaseDataMonitor.PROP_STAT_URL, closedUrl);
        System.setProperty(BaseDataMonitor.PROP_STAT_IP_URL, closedUrl);
        traceOneRequest();
        monitor.doPostData();
        // A failed post keeps the item for the next attempt.
        assertEquals(1, monitor.mMonitorItemMap.get("127.0.0.1").size());
        System.setProperty(BaseDataMonitor.PROP_STAT_IP_URL, serverUrl);
        System.setProperty(BaseDataMonitor.PROP_STAT_HOST, "stat.example.com");
        monitor.doPostData();
        assertEquals(POSTED, posted.poll(5, TimeUnit.SECONDS));
        // The handler adds the Host header before the body, so once the body has arrived a poll
        // with no wait finds the header.
        assertEquals("stat.example.com", hosts.poll());
        assertTrue(monitor.mMonitorItemMap.isEmpty());
    }

    /**
     * The longer 10-second poll allows for the post running on another thread after
     * doPostDataAtOnce returns.
     */
    @Test
    public void doPostDataAtOncePostsOnTheMonitorThread() throws Exception {
        monitor.setEnableWithLogoutStatus(true);
        traceOneRequest();
        monitor.doPostDataAtOnce();
        assertEquals(POSTED, posted.poll(10, TimeUnit.SECONDS));
    }

    /**
     * With no user id and logged-out posting disabled, the traced item is discarded and nothing
     * reaches the server within 500 ms.
     */
    @Test
    public void nothingPostedWithoutUserWhenDisabled() throws Exception {
        traceOneRequest();
        monitor.doPostData();
        assertTrue(monitor.mMonitorItemMap.isEmpty());
        assertNull(posted.poll(500, TimeUnit.MILLISECONDS));
    }
}
