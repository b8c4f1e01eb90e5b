/*
 * Tests PrefetchManager against a local HTTP server. The server serves the same 250000 random
 * bytes on every path but holds each answer until the gate latch opens, so requests can queue up
 * and be de-duplicated before any finishes. Each test starts by clearing the singleton's INSTANCE
 * field by reflection, so getInstance builds a fresh manager over a new ResourceStorage. The tests
 * also read the manager's private executor field to drive the pool or wait on it directly.
 * Per-path hit counters show how many downloads actually reached the server.
 */
package com.bd.sdk.opensdk.g.cache;

import static org.junit.Assert.*;

import com.bd.sdk.opensdk.preload.ResourceStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrefetchManagerTest {
    /**
     * Random(7) fills this in setUp, so the bytes are the same on every run. At 250000 bytes it is
     * longer than the 204800 and 240000 heads the tests expect, so every cached file is a
     * truncated prefix.
     */
    private final byte[] body = new byte[250000];
    /**
     * Counts requests per url path. It is a concurrent map because the server thread writes it
     * while the test thread reads it.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Opened once, either in the test or in tearDown. Until then every server handler blocks for
     * up to 10 seconds, which keeps each download in flight so that repeated prefetch calls meet a
     * pending key.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private ResourceStorage storage;

    @Before
    public void setUp() throws Exception {
        // Clears any singleton left by an earlier test, so getInstance binds to this test's
        // storage.
        resetInstance();
        new java.util.Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Counts the request before blocking, so a hit means the request reached the server
            // even if it never got its body.
            hits.computeIfAbsent(ex.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Declares a fixed length of all 250000 bytes. How much of them gets stored is decided
            // by the client.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        storage = new ResourceStorage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Releases any handler still waiting before the server stops, so no handler sits out the
        // 10-second timeout.
        gate.countDown();
        server.stop(0);
        resetInstance();
    }

    /**
     * Sets the private static INSTANCE field to null by reflection. If the name no longer matches
     * a field of PrefetchManager, getDeclaredField throws NoSuchFieldException.
     */
    private static void resetInstance() throws Exception {
        Field f = PrefetchManager.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Reads the manager's private executor field and casts it to ThreadPoolExecutor, which both
     * tests depend on.
     */
    private static ThreadPoolExecutor executorOf(PrefetchManager manager) throws Exception {
        Field f = PrefetchManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        return (ThreadPoolExecutor) f.get(manager);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns 0 for a path the server never saw, instead of failing on a missing counter.
     */
    private int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /**
     * Checks three things: each url is fetched once while it is pending, each stored head is
     * 204800 bytes, and a later prefetch downloads again only when the cached file is shorter than
     * the size asked for.
     */
    @Test
    public void prefetchStoresTheHeadOfEachResource() throws Exception {
        PrefetchManager manager = PrefetchManager.getInstance(storage);
        String a = url("/a");
        String b = url("/b");
        // One count per callback; the await below fails the test if either url never reports.
        CountDownLatch done = new CountDownLatch(2);
        // Written from callback threads. done.await gives the happens-before edge needed to read
        // the values here.
        long[] lengths = new long[2];
        // Both calls for /a arrive while its download is still held at the gate. The final
        // hits("/a") of 1 shows the second call added no download.
        manager.prefetch(a);
        manager.prefetch(a); // already pending
        manager.prefetch(b, 100000); // below 163840: 204800 is used
        // registered after the manager's own callback, so it runs once the key is no longer pending
        storage.addCallback(a, (key, length) -> { lengths[0] = length; done.countDown(); });
        storage.addCallback(b, (key, length) -> { lengths[1] = length; done.countDown(); });
        // The held requests answer only now, after both callbacks are registered, so neither
        // callback can miss its completion.
        gate.countDown();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Both files stop at 204800 of the 250000 served bytes.
        assertArrayEquals(new long[] {204800, 204800}, lengths);
        File fileA = storage.getCacheFile(a);
        // The stored bytes must be the exact prefix of the served body, not just the right count.
        assertArrayEquals(Arrays.copyOf(body, 204800), Files.readAllBytes(fileA.toPath()));
        assertEquals(204800, storage.getCacheFile(b).length());

        manager.prefetch(a, 200000); // cached beyond the limit
        manager.prefetch(b, 240000); // no longer pending, cached below the limit: fetched again
        // Shutting the pool and awaiting termination waits for any download these two calls
        // queued, so the hit counts below are final.
        ThreadPoolExecutor executor = executorOf(manager);
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        // /a has one download in total, since the repeat and the 200000 request added none. /b has
        // two: the first fetch plus the refetch for 240000.
        assertEquals(1, hits("/a"));
        assertEquals(2, hits("/b"));
        // The refetch replaced the 204800-byte file with a 240000-byte head.
        assertEquals(240000, storage.getCacheFile(b).length());
    }

    /**
     * Fills every thread of the manager's pool with a blocked task, then checks the queue order
     * and how the pool handles a refused task.
     */
    @Test
    public void poolKeepsAtMostFourThreadsAndRunsNewestFirst() throws Exception {
        ThreadPoolExecutor executor = executorOf(PrefetchManager.getInstance(storage));
        int max = executor.getMaximumPoolSize();
        // Only the range 1 to 4 is asserted, not an exact size.
        assertTrue(max >= 1 && max <= 4);
        CountDownLatch release = new CountDownLatch(1);
        // Each task is confirmed started before the next is sent, so all max threads are busy by
        // the time first and second arrive.
        for (int i = 0; i < max; i++) {
            CountDownLatch started = new CountDownLatch(1);
            executor.execute(() -> {
                started.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
            assertTrue(started.await(10, TimeUnit.SECONDS));
        }
        Runnable first = () -> { };
        Runnable second = () -> { };
        Runnable refused = () -> { };
        executor.execute(first);
        executor.execute(second);
        // No extra thread was made for the queued tasks; the pool stays at max.
        assertEquals(max, executor.getPoolSize());
        // The queue hands out the last task added first: second was queued after first but sits
        // ahead of it.
        assertArrayEquals(new Object[] {second, first}, executor.getQueue().toArray());
        executor.shutdown(); // a shut pool refuses: the refused task goes back at the head
        executor.execute(refused);
        // No RejectedExecutionException reaches the caller, and the queue now reads refused,
        // second, first.
        assertArrayEquals(new Object[] {refused, second, first}, executor.getQueue().toArray());
        // Unblocks the held tasks so the pool can drain its queue and terminate.
        release.countDown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }
}
