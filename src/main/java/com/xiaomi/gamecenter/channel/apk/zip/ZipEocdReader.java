/*
 * Finds the ZIP end-of-central-directory record near the end of a file and returns it as a
 * little-endian slice, paired with its absolute file offset. parseChannelInfo(file) first reads
 * only the last 22 bytes, which is enough for a record with no comment. Only when that fails does
 * it reread up to 65535 + 22 bytes, to allow the longest comment. findEndOfCentralDirectory scans
 * each buffer it reads backwards.
 */
package com.xiaomi.gamecenter.channel.apk.zip;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.channel.apk.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ZipEocdReader {

	private static int findEndOfCentralDirectory(ByteBuffer buffer) {
		if (buffer.order() != ByteOrder.LITTLE_ENDIAN)
			throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
		int bufferSize = buffer.capacity();
		if (bufferSize < 22)
			return -1;
		int emptyCommentEocdPos = bufferSize - 22;
		int maxCommentLength = Math.min(emptyCommentEocdPos, 65535);
		for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
			// Each extra comment byte moves the record one byte earlier; a 30-byte buffer tests
			// positions 8, 7, down to 0. A match also needs the comment-length field at offset 20
			// to equal the bytes after the record, which rejects signature bytes that occur inside
			// a comment.
			int eocdPos = emptyCommentEocdPos - commentLength;
			// 101010256 is the end of central directory signature 0x06054b50
			if ((buffer.getInt(eocdPos) == 101010256)
					&& (readUnsignedShort(buffer, eocdPos + 20) == commentLength))
				return eocdPos;
		}
		return -1;
	}

	public static int readUnsignedShort(ByteBuffer buffer, int offset) {
		// The mask keeps lengths above 32767 positive, so they can equal commentLength.
		return buffer.getShort(offset) & 0xffff;
	}

	static Pair parseChannelInfo(RandomAccessFile file)
			throws IOException {
		if (file.length() < 22L)
			return null;
		Pair pair = parseChannelInfo(file, 0);
		if (pair != null)
			return pair;
		return parseChannelInfo(file, 65535);
	}

	private static Pair parseChannelInfo(RandomAccessFile file,
			int maxCommentSize) throws IOException {
		if ((maxCommentSize < 0) || (maxCommentSize > 65535)) {
			throw new IllegalArgumentException(new StringBuilder(ConfigStringDecoder.decode("")).append(maxCommentSize).toString());
		}
		long fileLength = file.length();
		if (fileLength < 22L)
			return null;
		// A 100-byte file with maxCommentSize 65535 gives commentSize 78, a 100-byte buffer and
		// offset 0.
		int commentSize = (int) Math.min(maxCommentSize, fileLength - 22L);
		ByteBuffer buffer = ByteBuffer.allocate(commentSize + 22);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		long offset = fileLength - buffer.capacity();
		file.seek(offset);
		file.readFully(buffer.array(),
				buffer.arrayOffset(), buffer.capacity());
		int eocdPos = findEndOfCentralDirectory(buffer);
		if (eocdPos == -1)
			return null;
		((Buffer) buffer).position(eocdPos);
		ByteBuffer eocd = buffer.slice();
		// slice() starts at the signature and resets byte order to big-endian, so the order is set
		// again.
		eocd.order(ByteOrder.LITTLE_ENDIAN);
		return Pair.of(eocd, Long.valueOf(offset + eocdPos));
	}
}
