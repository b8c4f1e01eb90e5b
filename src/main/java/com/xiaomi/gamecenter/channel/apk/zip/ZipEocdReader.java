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
		int i = buffer.capacity();
		if (i < 22)
			return -1;
		int j = i - 22;
		int k = Math.min(j, 65535);
		for (int l = 0; l <= k; l++) {
			int i1 = j - l;
			// 101010256 is the end of central directory signature 0x06054b50
			if ((buffer.getInt(i1) == 101010256)
					&& (readUnsignedShort(buffer, i1 + 20) == l))
				return i1;
		}
		return -1;
	}

	public static int readUnsignedShort(ByteBuffer buffer, int offset) {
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
		int i = (int) Math.min(maxCommentSize, fileLength - 22L);
		ByteBuffer buffer = ByteBuffer.allocate(i + 22);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		long offset = fileLength - buffer.capacity();
		file.seek(offset);
		file.readFully(buffer.array(),
				buffer.arrayOffset(), buffer.capacity());
		int j = findEndOfCentralDirectory(buffer);
		if (j == -1)
			return null;
		((Buffer) buffer).position(j);
		ByteBuffer eocd = buffer.slice();
		eocd.order(ByteOrder.LITTLE_ENDIAN);
		return Pair.of(eocd, Long.valueOf(offset + j));
	}
}
