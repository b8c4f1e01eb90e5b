/*
 * Reads channel data kept at the tail of an APK's ZIP structure and offers symmetric encryption
 * helpers built on javax.crypto. readChannelInfo hands the end-of-central-directory search to
 * ZipEocdReader and turns a missing record into a checked exception. readChannelName delegates to
 * ApkChannel and turns any failure into a null return. encrypt and decrypt derive their key the
 * same way through hexToBytes and accept it only when it is exactly 16 bytes long.
 */
package com.xiaomi.gamecenter.channel.apk.zip;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.channel.apk.ApkChannel;
import com.xiaomi.gamecenter.channel.apk.Pair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ZipChannelUtils {

	public static Pair readChannelInfo(RandomAccessFile file)
			throws ChannelExistsException, IOException {
		Pair pair = ZipEocdReader.parseChannelInfo(file);
		// A null Pair means the file is under 22 bytes or no record matched at either search size,
		// so callers get a Pair or an exception, never null.
		if (pair == null) {
			throw new ChannelExistsException(ConfigStringDecoder.decode(""));
		}
		return pair;
	}

	public static String readChannelName(File file) {
		try {
			return ApkChannel.readChannel(file);
		} catch (Exception e) {
			// Checked and runtime exceptions alike are printed with the file path and end in a
			// null return.
			System.out.println(new StringBuilder(ConfigStringDecoder
					.decode("")).append(file.getAbsolutePath())
					.append(ConfigStringDecoder.decode("")).toString());
		}
		return null;
	}

	public static byte[] encrypt(String content) throws Exception {
		try {
			byte[] keyBytes = hexToBytes(ConfigStringDecoder
					.decode(""));
			// hexToBytes gives null only for odd-length text; even-length text with non-hex digits
			// throws NumberFormatException instead, which the catch below wraps.
			if (keyBytes == null) {
				System.out.print(ConfigStringDecoder.decode(""));
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			// For example, 32 hex characters give 16 bytes and pass, while 30 give 15 and are
			// rejected.
			if (keyBytes.length != 16) {
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			SecretKeySpec keySpec = new SecretKeySpec(
					keyBytes, ConfigStringDecoder.decode(""));
			Cipher cipher = Cipher.getInstance(ConfigStringDecoder
					.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return cipher.doFinal(content.getBytes(ConfigStringDecoder.decode("")));
		} catch (Exception e) {
			// Failures from the checks above land here too, so their own message survives only as
			// the cause of the rethrown Exception.
			System.out.println(ConfigStringDecoder.decode(""));
			throw new Exception(ConfigStringDecoder.decode(""), e);
		}
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		try {
			// Same key and transformation lookup as encrypt, which a round trip depends on.
			byte[] keyBytes = hexToBytes(ConfigStringDecoder
					.decode(""));
			if (keyBytes == null) {
				System.out.print(ConfigStringDecoder.decode(""));
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			if (keyBytes.length != 16) {
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			SecretKeySpec keySpec = new SecretKeySpec(
					keyBytes, ConfigStringDecoder.decode(""));
			Cipher cipher = Cipher.getInstance(ConfigStringDecoder
					.decode(""));
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			System.out.println(ConfigStringDecoder.decode(""));
			throw new Exception(ConfigStringDecoder.decode(""), e);
		}
	}

	/**
	 * Turns each pair of hex digits into one byte: "0aff" becomes {10, -1}, because parseInt
	 * yields 255 for "ff" and the byte cast wraps it; the loop has no condition and ends through
	 * the return once j reaches bytes.length.
	 */
	public static byte[] hexToBytes(String hex) {
		int length = hex.length();
		if (length % 2 == 1) {
			return null;
		}
		byte[] bytes = new byte[length / 2];
		for (int j = 0;; j++) {
			if (j == bytes.length) {
				return bytes;
			}
			int k = j << 1;
			bytes[j] = (byte) Integer.parseInt(
					hex.substring(k, k + 2), 16);
		}
	}
}
