package com.xiaomi.gamecenter.alipay.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

	// The 16-byte MD5 digest, which AesCipher uses as the initial vector of a key.
	public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
