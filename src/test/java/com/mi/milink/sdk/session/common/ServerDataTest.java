/*
 * Checks the toString format of OptimumServerData and RecentlyServerData. Each string is built
 * from a leading label, the server profiles with a separator between them, a time label, the time
 * stamp and a closing string.
 */
package com.mi.milink.sdk.session.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

    // the labels are hidden strings and stay as given
    private static final String TIME = "S14cCVEhQD9YQEcXVQ==";

    @Test
    public void toStringJoinsServersAndTimeStamp() {
        ServerProfile a = new ServerProfile("127.0.0.1", 80, 1, 1);
        ServerProfile b = new ServerProfile("127.0.0.2", 443, 1, 1);
        OptimumServerData optimum = new OptimumServerData();
        optimum.setOptimumServers(Arrays.asList(a, b));
        // With two servers the text runs: label, a, separator, b, TIME, then the stamp. The
        // expected text reads the stamp from the object itself, so any time value matches.
        assertEquals("PEUFEF0fQTMVQwJYAwFGARRjFQ==" + a + "XA==" + b + TIME + optimum.getTimeStamp() + "Og==",
                optimum.toString());

        RecentlyServerData recently = new RecentlyServerData();
        recently.setRecentlyServer(a);
        // ServerProfile's own toString is spelled out here, so any change to that format breaks
        // this assertion too.
        assertEquals("PFgQB1EcQDJMZARaJgFGBFEsZUIITBwIUVIJfg==ServerProfile [serverIP=127.0.0.1, serverPort=80,"
                + " protocol=1, serverType=1]" + TIME + recently.getTimeStamp() + "Og==", recently.toString());
    }
}
