/*
 * Tests the order in which MiLinkServerManager and MiLinkBackupServerManager offer servers to
 * connect to. System properties supply a default address, two backup addresses and a test address,
 * and Global's channel chooses between the normal addresses and the test one. Optimum and recent
 * server data are set on MiLinkIpInfoManager. reset returns the first batch of servers, getNext
 * returns the batch after a failed profile, and both return null once nothing is left. Both
 * singleton managers are destroyed after each test so that no state carries over.
 */
package com.mi.milink.sdk.session.persistent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.config.MiLinkIpInfoManager;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.session.common.OptimumServerData;
import com.mi.milink.sdk.session.common.RecentlyServerData;
import com.mi.milink.sdk.session.common.ServerProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    private final ServerProfile recent = new ServerProfile("127.0.1.1", 80, 1, 3);
    private final ServerProfile optimum = new ServerProfile("127.0.1.2", 443, 1, 1);

    private static final String[] PROPS = {MiLinkIpInfoManager.PROP_DEFAULT_SERVER,
            MiLinkIpInfoManager.PROP_BACKUP_SERVERS, MiLinkIpInfoManager.PROP_TEST_SERVER};

    @Before
    public void setUp() {
        String[] values = {"127.0.0.1", "127.0.2.1,127.0.2.2", "127.0.3.1"};
        for (int i = 0; i < PROPS.length; i++) {
            System.setProperty(PROPS[i], values[i]);
        }
        // A release channel, so the normal addresses apply rather than the test one.
        init("release");
    }

    @After
    public void tearDown() {
        for (String prop : PROPS) {
            System.clearProperty(prop);
        }
        // Destroying both singletons lets the next test build fresh state from its own properties.
        MiLinkServerManager.getInstance().destroy();
        MiLinkBackupServerManager.getInstance().destroy();
    }

    private static void init(String channel) {
        Global.init(RuntimeEnvironment.getApplication(), new ClientAppInfo(1, 1, channel));
    }

    /**
     * Turns a batch into space-separated ip:port text; trim drops the trailing space.
     */
    private static String names(ServerProfile... profiles) {
        StringBuilder sb = new StringBuilder();
        for (ServerProfile p : profiles) {
            sb.append(p.getServerIP()).append(':').append(p.getServerPort()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void optimumThenDefaultsAndBackupsRecentFirst() {
        MiLinkIpInfoManager info = MiLinkIpInfoManager.getInstance();
        OptimumServerData optimumData = new OptimumServerData();
        optimumData.setOptimumServers(new ArrayList<ServerProfile>(Arrays.asList(optimum)));
        info.setCurrentApnOptimumServerData(optimumData);
        MiLinkServerManager manager = MiLinkServerManager.getInstance();
        // With only optimum data, reset(true) lists the optimum server first, then the default
        // address on ports 80, 443 and 8080.
        assertEquals("127.0.1.2:443 127.0.0.1:80 127.0.0.1:443 127.0.0.1:8080", names(manager.reset(true)));

        RecentlyServerData recentlyData = new RecentlyServerData();
        recentlyData.setRecentlyServer(recent);
        // The recent server is also put at the head of the optimum list. The batch after it omits
        // the recent server, so it is not offered twice.
        optimumData.setOptimumServers(new ArrayList<ServerProfile>(Arrays.asList(recent, optimum)));
        info.setRecentlyServerData(recentlyData);
        info.setCurrentApnOptimumServerData(optimumData);
        // With recent data set, reset(false) returns only the recent server.
        ServerProfile[] first = manager.reset(false);
        assertEquals("127.0.1.1:80", names(first));
        // type 3 failed: four at once
        assertEquals("127.0.1.2:443 127.0.0.1:80 127.0.0.1:443 127.0.0.1:8080", names(manager.getNext(first[0], 0)));
        // A type 4 profile matching the default 8080 entry. After it fails, the next batch is the
        // default address on port 14000.
        ServerProfile failed = new ServerProfile("127.0.0.1", 8080, 1, 4);
        assertEquals("127.0.0.1:14000", names(manager.getNext(failed, 0)));
        // The two backups come one per call, in an order the test does not fix, hence the sort.
        String[] backups = {names(manager.getNext(failed, 0)), names(manager.getNext(failed, 0))};
        Arrays.sort(backups);
        assertArrayEquals(new String[] {"127.0.2.1:80", "127.0.2.2:80"}, backups);
        // Once the backups run out, getNext returns null.
        assertNull(manager.getNext(failed, 0));
    }

    @Test
    public void testChannelUsesTestAddress() {
        init(ClientAppInfo.TEST_CHANNEL);
        assertEquals("127.0.3.1:80 127.0.3.1:443 127.0.3.1:8080 127.0.3.1:14000",
                names(MiLinkServerManager.getInstance().reset(false)));
        MiLinkBackupServerManager backup = MiLinkBackupServerManager.getInstance();
        ServerProfile[] first = backup.reset(false);
        assertEquals("127.0.3.1:80", names(first));
        assertEquals("127.0.3.1:443", names(backup.getNext(first[0], 0)));

        // no test address: no servers, from either manager
        System.clearProperty(MiLinkIpInfoManager.PROP_TEST_SERVER);
        assertNull(MiLinkServerManager.getInstance().reset(false));
        assertNull(backup.reset(false));
    }

    @Test
    public void backupManagerGoesOverBackups() {
        MiLinkBackupServerManager backup = MiLinkBackupServerManager.getInstance();
        ServerProfile[] first = backup.reset(false);
        String[] both = {names(first), names(backup.getNext(first[0], 0))};
        Arrays.sort(both);
        assertArrayEquals(new String[] {"127.0.2.1:80", "127.0.2.2:80"}, both);
        assertNull(backup.getNext(first[0], 0));
    }

    @Test
    public void noNetworkNoNext() {
        MiLinkServerManager.getInstance().reset(false);
        MiLinkBackupServerManager.getInstance().reset(false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        ServerProfile failed = new ServerProfile("127.0.0.1", 80, 1, 4);
        assertNull(MiLinkServerManager.getInstance().getNext(failed, 0));
        assertNull(MiLinkBackupServerManager.getInstance().getNext(failed, 0));
    }
}
