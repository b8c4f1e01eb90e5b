/*
 * Tests that ZipChannelUtils.readChannelInfo finds a zip's end-of-central-directory record. Each
 * case writes a file, reads it through a RandomAccessFile, and checks the returned pair: the
 * record's bytes as a ByteBuffer first, and its offset in the file second. Files that lack the
 * record must raise ChannelExistsException.
 */
package com.xiaomi.gamecenter.channel.apk.zip;

import static org.junit.Assert.*;

import com.xiaomi.gamecenter.channel.apk.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipChannelUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a zip with one 100-byte entry and the given comment; a null comment is written as
	 * none, so the record carries a comment length of 0.
	 */
	private File zip(String comment) throws Exception {
		File file = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write(new byte[100]);
			out.setComment(comment);
		}
		return file;
	}

	private Pair read(File file) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			return ZipChannelUtils.readChannelInfo(f);
		}
	}

	private void assertEocd(File file, int commentLength) throws Exception {
		Pair pair = read(file);
		ByteBuffer eocd = (ByteBuffer) pair.getFirst();
		// The record is 22 fixed bytes plus the comment. For "channel comment" (15 bytes) the
		// offset must be the file length minus 37, and the buffer must hold 37 bytes.
		assertEquals(file.length() - 22 - commentLength, pair.getSecond());
		assertEquals(22 + commentLength, eocd.remaining());
		// The unsigned short at byte 20 of the record is its comment length, so it must equal the
		// length the file was written with.
		assertEquals(commentLength, ZipEocdReader.readUnsignedShort(eocd, 20));
	}

	@Test
	public void readChannelInfoFindsEocd() throws Exception {
		assertEocd(zip(null), 0);
		assertEocd(zip("channel comment"), 15);
		// a zip with no entries is its EOCD alone, at offset 0
		File empty = tmp.newFile();
		Files.write(empty.toPath(), new byte[] {0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		assertEocd(empty, 0);
	}

	@Test
	public void readChannelInfoRefusesFileWithoutEocd() throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), new byte[40]);
		assertThrows(ChannelExistsException.class, () -> read(file));
		// Ten bytes cannot hold even the 22-byte record, a different case from the 40 zero bytes
		// above, which are long enough but hold no record.
		Files.write(file.toPath(), new byte[10]);
		assertThrows(ChannelExistsException.class, () -> read(file));
	}
}
