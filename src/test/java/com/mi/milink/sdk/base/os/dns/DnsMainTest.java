/*
 * Tests the DNS lookup path against a UDP responder on a loopback port, which Lookup finds through
 * the PROP_DNS_PORT system property. The responder records each name it is asked for, so the query
 * count shows whether a lookup went to the network or was served from HostCacheManager. Setup also
 * initialises Global and installs a connected mobile network. The cache test later changes that
 * network's extra info.
 */
package com.mi.milink.sdk.base.os.dns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.data.ClientAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DnsMainTest {

    /**
     * Written by the responder thread and read by the test thread. A copy-on-write list keeps
     * those reads consistent without locks.
     */
    private final List<String> queries = new CopyOnWriteArrayList<String>();
    private DatagramSocket responder;
    private NetworkInfo network;
    private InetAddress answer;

    /** 本机的DNS应答：*.test. 答127.0.0.5，其余为NXDOMAIN */
    @Before
    public void setUp() throws Exception {
        // Initialised first so that any code under test that reads Global finds the test
        // application.
        Global.init(RuntimeEnvironment.getApplication(), new ClientAppInfo(1, 1, "release"));
        network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.CONNECTED);
        // The cache test later switches this value and expects the next lookup to query the
        // responder again.
        shadowOf(network).setExtraInfo("cmnet");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(network);
        answer = InetAddress.getByAddress(new byte[] {127, 0, 0, 5});
        responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty(Lookup.PROP_DNS_PORT, String.valueOf(responder.getLocalPort()));
        new Thread(() -> {
            // 512 bytes is the classic DNS message size over UDP. The buffer is reused for every
            // packet.
            byte[] buf = new byte[512];
            try {
                // Loops until tearDown closes the socket. receive then throws, and the catch below
                // ends the thread quietly.
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    responder.receive(packet);
                    Message query = new Message(packet.getData());
                    Record question = query.getQuestion();
                    queries.add(question.getName().toString());
                    // The reply reuses the query's ID so the client matches it to its request, and
                    // it echoes the question section.
                    Message reply = new Message(query.getHeader().getID());
                    reply.addRecord(question, Section.QUESTION);
                    // Matches on the absolute name with its trailing dot. A name without the
                    // .test. suffix, such as "t.", gets NXDOMAIN.
                    if (question.getName().toString().endsWith(".test.")) {
                        reply.addRecord(new ARecord(question.getName(), DClass.IN, 60, answer), Section.ANSWER);
                    } else {
                        reply.getHeader().setRcode(Rcode.NXDOMAIN);
                    }
                    byte[] wire = reply.toWire();
                    responder.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
                }
            } catch (Exception closedAtTearDown) {
            }
        }).start();
    }

    @After
    public void tearDown() {
        // Closing the socket is what stops the responder thread.
        responder.close();
        // Cleared so the port does not leak into other tests.
        System.clearProperty(Lookup.PROP_DNS_PORT);
    }

    /**
     * Only one query goes out, for "t.". Its NXDOMAIN answer makes getBetterHostByName return
     * null.
     */
    @Test
    public void getBetterHostByNameStopsAtHiddenHostParsing() {
        // 隐藏的前缀""让getHostName只留下第8个字符
        assertNull(DnsMain.getBetterHostByName("milink.test", System.currentTimeMillis() + 60000));
        assertEquals("[t.]", queries.toString());
    }

    @Test
    public void secondLookupFromCacheUntilNetworkChangesOrTimePasses() throws Exception {
        // An expire time one minute ahead keeps entries valid for the whole test.
        long later = System.currentTimeMillis() + 60000;
        assertArrayEquals(new InetAddress[] {answer}, new Lookup("127.0.0.1").run("cache.test", later));
        // The same host again is served from cache, so the responder still has only one query.
        assertArrayEquals(new InetAddress[] {answer}, new Lookup("127.0.0.1").run("cache.test", later));
        assertEquals(1, queries.size());
        // Changing the active network's extra info makes the next run query again, raising the
        // count to 2.
        shadowOf(network).setExtraInfo("cmwap");
        new Lookup("127.0.0.1").run("cache.test", later);
        assertEquals(2, queries.size());
        // This expire time is already past, so the entry is stale at once. The next run for
        // expired.test queries again: 2, then 3, then 4 queries in total.
        new Lookup("127.0.0.1").run("expired.test", System.currentTimeMillis() - 1);
        new Lookup("127.0.0.1").run("expired.test", later);
        assertEquals(4, queries.size());
    }

    /**
     * HostCacheManager holds 128 hosts and evicts the least recently used one, and a read counts
     * as use.
     */
    @Test
    public void cacheKeeps128HostsLeastRecentlyUsedOut() {
        HostCacheManager cache = new HostCacheManager();
        InetAddress[] address = {answer};
        long later = System.currentTimeMillis() + 60000;
        for (int i = 0; i < 128; i++) {
            cache.addCache("h" + i, address, later);
        }
        // Reading h0 leaves h1 as the oldest entry, so adding a 129th host evicts h1 rather than
        // h0.
        cache.getCacheItemByHost("h0");
        cache.addCache("h128", address, later);
        assertNotNull(cache.getCacheItemByHost("h0"));
        assertNull(cache.getCacheItemByHost("h1"));
        assertNotNull(cache.getCacheItemByHost("h128"));
    }
}
