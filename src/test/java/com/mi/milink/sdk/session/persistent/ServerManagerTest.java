package com.mi.milink.sdk.session.persistent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    private final ServerProfile recent = new ServerProfile("127.0.1.1", 80, 1, 3);
    private final ServerProfile optimum = new ServerProfile("127.0.1.2", 443, 1, 1);

    @Before
    public void setUp() {
        System.setProperty(MiLinkIpInfoManager.PROP_DEFAULT_SERVER, "127.0.0.1");
        System.setProperty(MiLinkIpInfoManager.PROP_BACKUP_SERVERS, "127.0.2.1,127.0.2.2");
        System.setProperty(MiLinkIpInfoManager.PROP_TEST_SERVER, "127.0.3.1");
        init("release");
    }

    @After
    public void tearDown() {
        System.clearProperty(MiLinkIpInfoManager.PROP_DEFAULT_SERVER);
        System.clearProperty(MiLinkIpInfoManager.PROP_BACKUP_SERVERS);
        System.clearProperty(MiLinkIpInfoManager.PROP_TEST_SERVER);
        MiLinkServerManager.getInstance().destroy();
        MiLinkBackupServerManager.getInstance().destroy();
    }

    private static void init(String channel) {
        Global.init(RuntimeEnvironment.getApplication(), new ClientAppInfo(1, 1, channel));
    }

    private static String names(ServerProfile... profiles) {
        StringBuilder sb = new StringBuilder();
        for (ServerProfile p : profiles) {
            sb.append(p == null ? "null" : p.getServerIP() + ":" + p.getServerPort()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void recentFirstThenOptimumDefaultsAndBackups() {
        RecentlyServerData recentlyData = new RecentlyServerData();
        recentlyData.setRecentlyServer(recent);
        OptimumServerData optimumData = new OptimumServerData();
        optimumData.setOptimumServers(new ArrayList<ServerProfile>(Arrays.asList(recent, optimum)));
        MiLinkIpInfoManager.getInstance().setRecentlyServerData(recentlyData);
        MiLinkIpInfoManager.getInstance().setCurrentApnOptimumServerData(optimumData);

        MiLinkServerManager manager = MiLinkServerManager.getInstance();
        ServerProfile[] first = manager.reset(false);
        assertEquals("127.0.1.1:80", names(first));
        // 最近的服务器(类型3)失败后一次给出4个
        assertEquals("127.0.1.2:443 127.0.0.1:80 127.0.0.1:443 127.0.0.1:8080", names(manager.getNext(first[0], 0)));
        ServerProfile failed = new ServerProfile("127.0.0.1", 8080, 1, 4);
        assertEquals("127.0.0.1:14000", names(manager.getNext(failed, 0)));
        List<String> backups = Arrays.asList(names(manager.getNext(failed, 0)), names(manager.getNext(failed, 0)));
        assertEquals(true, backups.containsAll(Arrays.asList("127.0.2.1:80", "127.0.2.2:80")));
        assertNull(manager.getNext(failed, 0));
    }

    @Test
    public void withoutRecentResetGivesFour() {
        OptimumServerData optimumData = new OptimumServerData();
        optimumData.setOptimumServers(new ArrayList<ServerProfile>(Arrays.asList(optimum)));
        MiLinkIpInfoManager.getInstance().setCurrentApnOptimumServerData(optimumData);
        assertEquals("127.0.1.2:443 127.0.0.1:80 127.0.0.1:443 127.0.0.1:8080",
                names(MiLinkServerManager.getInstance().reset(true)));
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
    }

    @Test
    public void backupManagerGoesOverBackups() {
        MiLinkBackupServerManager backup = MiLinkBackupServerManager.getInstance();
        ServerProfile[] first = backup.reset(false);
        ServerProfile[] second = backup.getNext(first[0], 0);
        String[] both = {names(first), names(second)};
        Arrays.sort(both);
        assertArrayEquals(new String[] {"127.0.2.1:80", "127.0.2.2:80"}, both);
        assertNull(backup.getNext(second[0], 0));
    }

    @Test
    public void noNetworkNoNext() {
        MiLinkServerManager.getInstance().reset(false);
        MiLinkBackupServerManager.getInstance().reset(false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ServerProfile failed = new ServerProfile("127.0.0.1", 80, 1, 4);
        assertNull(MiLinkServerManager.getInstance().getNext(failed, 0));
        assertNull(MiLinkBackupServerManager.getInstance().getNext(failed, 0));
    }
}
