package com.miui.zeus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object call(String name, Object... args) throws Exception {
        Constructor<EventReporter> constructor = EventReporter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        for (Method m : EventReporter.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(constructor.newInstance(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void sized(File file, long length) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    @Test
    public void rotateLogFileRenamesAFullLogWithTheNextSuffix() throws Exception {
        File dir = tmp.newFolder();
        File log = new File(dir, "a");
        sized(log, 1048575);
        // An earlier piece: the filter's mark "Jw==" is in its name; the hidden separator splits it
        // into characters, so the suffix 3 is the one after the day's name.
        new File(dir, "a3Jw==").createNewFile();
        call("rotateLogFile", dir, "a", log);
        assertTrue(log.exists());

        sized(log, 1048576);
        call("rotateLogFile", dir, "a", log);
        assertFalse(log.exists());
        assertEquals(1048576, new File(dir, "a4").length());
    }

    @Test
    public void trimOldFilesKeepsTheNewestThirty() throws Exception {
        File dir = tmp.newFolder();
        for (int i = 0; i < 32; i++) {
            File f = new File(dir, "log" + i);
            f.createNewFile();
            f.setLastModified(1000000000000L + i * 1000L);
        }
        call("trimOldFiles", dir);
        String[] left = dir.list();
        Arrays.sort(left);
        assertEquals(30, left.length);
        assertFalse(Arrays.asList(left).contains("log0"));
        assertFalse(Arrays.asList(left).contains("log1"));
    }
}
