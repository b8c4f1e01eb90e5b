/*
 * Encrypts strings with a key built from a short random prefix, and stores that prefix in front of
 * the Base64 ciphertext so decryption can recover it. encryptWithRandomPrefix and
 * decryptWithRandomPrefix wrap encryptWith and decryptWith. Those two share buildKey, a fixed
 * decoded IV and a decoded cipher name, and Base64Codec carries the ciphertext as text.
 */
package com.xiaomi.gamecenter.alipay.device;

import com.naga.support.ConfigStringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RandomPrefixCipher {

	// The result is the key (a length digit followed by that many UUID characters) followed by the ciphertext.
	public static String encryptWithRandomPrefix(String message) {
		String encrypted = null;
		try {
			// The generator is seeded with the current time in milliseconds. len is 0 to 9, a
			// single decimal digit, which lets decryptWithRandomPrefix read it from the first
			// character. For example, len 3 gives "3" followed by three UUID characters, four
			// characters in all.
			Random random = new Random(new Date().getTime());
			int len = random.nextInt(10);
			String key = len + UUID.randomUUID().toString().replace(ConfigStringDecoder.decode(""), "").substring(0, len);
			encrypted = encryptWith(key, message);
			encrypted = key + encrypted;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	public static String encryptWith(String key, String message) {
		// A null or empty message yields an empty string without encrypting. If encryption throws,
		// pack stays empty and the encoding of zero bytes is returned.
		if (message == null || message.equals("")) {
			return "";
		}

		byte[] pack = new byte[0];
		try {
			SecretKeySpec sk = buildKey(key);
			Cipher cp = Cipher.getInstance(ConfigStringDecoder.decode(""));
			cp.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(ConfigStringDecoder.decode("").getBytes()));
			pack = cp.doFinal(message.getBytes(ConfigStringDecoder.decode("")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Base64Codec base64 = new Base64Codec();
		return base64.encode(pack);
	}

	public static void selfTest(String... args) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		String key = ConfigStringDecoder.decode("");
		String en = encryptWith(key, ConfigStringDecoder.decode(""));
		System.out.println(en);
		String rs = decryptWith(key, ConfigStringDecoder.decode(""));
		System.out.println(rs);
	}

	public static String decryptWithRandomPrefix(String message) {
		String decode = null;
		try {
			// The first character gives the prefix length. The key is rebuilt as that digit plus
			// the next len characters, exactly as encryptWithRandomPrefix made it, and the rest is
			// the Base64 ciphertext. Any parse or crypto failure returns null.
			int len = Integer.valueOf(message.substring(0, 1));
			String key = len + message.substring(1, len + 1);
			decode = decryptWith(key, message.substring(len + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decode;
	}

	public static String decryptWith(String key, String message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec sk = buildKey(key);
		Cipher cp = Cipher.getInstance(ConfigStringDecoder.decode(""));
		cp.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(ConfigStringDecoder.decode("").getBytes()));
		Base64Codec base64 = new Base64Codec();
		byte[] decode = cp.doFinal(base64.decode(message));
		return new String(decode);
	}

	/**
	 * The key string's bytes are copied into a 16-byte array: longer keys are truncated and
	 * shorter ones are followed by zero bytes. For example, a 4-byte key fills bytes 0–3 and
	 * leaves 12 zeros.
	 */
	private static SecretKeySpec buildKey(String message) throws UnsupportedEncodingException {
		byte[] key = message.getBytes(ConfigStringDecoder.decode(""));
		byte[] keyWhole = new byte[16];

		for (int i = 0; i < key.length && i < 16; i++) {
			keyWhole[i] = key[i];
		}
		return new SecretKeySpec(keyWhole, ConfigStringDecoder.decode(""));
	}
}
