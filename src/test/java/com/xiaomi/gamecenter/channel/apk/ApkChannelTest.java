/*
 * Plain JUnit tests, without Robolectric, of writing, reading and removing a channel marker in an
 * APK file and of checking its digest and signature. Small zips are built in a TemporaryFolder.
 * withChannelBlock appends a channel block to a zip's end-of-central-directory comment by hand, so
 * removal and digest can be tried on a file that already has one. Each test checks that a call
 * ends in a defined exception or result, and several also check that the file's bytes are left
 * unchanged.
 */
package com.xiaomi.gamecenter.channel.apk;

import static org.junit.Assert.*;

import com.xiaomi.gamecenter.channel.apk.zip.ZipChannelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name's bytes. Closing the stream writes the central
     * directory and end record.
     */
    private File zip(String... names) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        return file;
    }

    /** A zip whose EOCD comment holds a channel block as writeChannel lays it out. */
    private File withChannelBlock() throws Exception {
        File file = zip("classes.dex");
        byte[] bytes = Files.readAllBytes(file.toPath());
        byte[] channel = new byte[16];
        int len = channel.length;
        // ZipOutputStream writes no archive comment, so the last two bytes are the comment length,
        // little-endian. Setting the low byte to len + 8 = 24 declares the bytes appended below as
        // the comment; the high byte stays 0.
        bytes[bytes.length - 2] = (byte) (len + 8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            out.write(channel);
            // The channel length, 16, is written as two little-endian bytes before the magic.
            out.write(new byte[] {(byte) len, 0});
            out.write(ApkTailMagic.MAGIC);
        }
        return file;
    }

    @Test
    public void writeAndReadStopAtHiddenKeyAndMode() throws Exception {
        File file = zip("classes.dex");
        byte[] before = Files.readAllBytes(file.toPath());
        File missing = new File(tmp.getRoot(), "missing.apk");
        // An empty channel name is rejected, with a message that starts with the file's path; a
        // missing file is rejected in the same way.
        assertTrue(assertThrows(Exception.class, () -> ApkChannel.writeChannel(file, ""))
                .getMessage().startsWith(file.getPath()));
        assertTrue(assertThrows(Exception.class, () -> ApkChannel.writeChannel(missing, "c1"))
                .getMessage().startsWith(missing.getPath()));
        // the channel key is a hidden string: encryption fails before the file is touched
        Exception e = assertThrows(Exception.class, () -> ApkChannel.writeChannel(file, "c1"));
        // The exception carries a cause, and the unchanged bytes show the error came before
        // anything was written.
        assertNotNull(e.getCause());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        // the file mode is a hidden string
        assertThrows(IllegalArgumentException.class, () -> ApkChannel.readChannel(file));
        // readChannelName returns null rather than throwing.
        assertNull(ZipChannelUtils.readChannelName(file));
    }

    @Test
    public void removeChannelStopsAtHiddenMode() throws Exception {
        File file = withChannelBlock();
        byte[] before = Files.readAllBytes(file.toPath());
        assertThrows(IllegalArgumentException.class, () -> ApkChannel.removeChannel(file));
        // The channel block is still present after the failed removal.
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        Exception e = assertThrows(Exception.class,
                () -> ApkChannel.removeChannel(new File(tmp.getRoot(), "none.apk")));
        // For a file that does not exist, the message ends with its name.
        assertTrue(e.getMessage().endsWith("none.apk"));
    }

    @Test
    public void computeDigestStopsAtHiddenMode() throws Exception {
        File file = withChannelBlock();
        assertThrows(IllegalArgumentException.class,
                () -> ApkChannel.computeDigest(file.getPath(), "MD5"));
    }

    @Test
    public void isSignedApkStopsAtHiddenNamesWithoutThrowing() throws Exception {
        // manifest and signature names are hidden strings, so no entry matches
        assertFalse(ApkChannel.isSignedApk(zip("META-INF/MANIFEST.MF", "META-INF/CERT.RSA")));
        // An empty file that is not a zip gives false rather than an exception.
        assertFalse(ApkChannel.isSignedApk(tmp.newFile()));
    }
}
