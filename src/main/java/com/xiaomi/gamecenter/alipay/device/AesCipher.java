/*
 * Symmetric encryption and decryption helpers around javax.crypto.Cipher, plus hex conversion of
 * byte arrays. Each cipher method checks that the key is 16 long, builds a SecretKeySpec and a
 * Cipher from decoded algorithm names, then runs doFinal over the whole input in one call. The
 * encryptText/decryptText and encryptBytes/decryptBytes pairs pass an IV taken from
 * HashUtils.digest over the key bytes instead of accepting one from the caller. The NoIv pair
 * initializes the cipher with the key alone. Data must be decrypted by the counterpart of the
 * method that encrypted it, with the same key.
 */
package com.xiaomi.gamecenter.alipay.device;

import com.naga.support.ConfigStringDecoder;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	/**
	 * Each byte is masked with 0xFF so negative bytes give their unsigned value rather than a
	 * sign-extended one. A one-character result, such as "a" for 0x0A, has a decoded string
	 * prepended first. The whole result is upper-cased at the end.
	 */
	public static String bytesToHex(byte[] bytes) {
		String hex = "";
		for (int i = 0; i < bytes.length; ++i) {
			String h = Integer.toHexString(bytes[i] & 0xFF);
			if (h.length() == 1) {
				hex += ConfigStringDecoder.decode("");
			}
			hex += h;
		}
		return (hex.toUpperCase());
	}

	/**
	 * Returns null for null or odd-length input. Otherwise it parses each pair of characters as
	 * one base-16 byte, so "7F10" gives {0x7F, 0x10}. A non-hex pair makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String hexString) {
		if (hexString == null) {
			return null;
		}

		int len = hexString.length();
		if (len % 2 == 1) {
			return null;
		}
		byte[] bytes = new byte[len / 2];
		for (int i = 0; i != len / 2; ++i) {
			bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return (bytes);
	}
	/**
	 * The key string must be exactly 16 characters and is converted to bytes with the platform
	 * default charset, as is the text. Every failure, including the key checks, is rethrown as a
	 * generic Exception that wraps the cause.
	 */
	public static byte[] encryptText(String text, String key) throws Exception {

		try {
			if (key == null) {
				throw new Exception(ConfigStringDecoder.decode(""));
			} else if (key.length() != 16) {
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			byte[] raw = key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, ConfigStringDecoder.decode(""));
			Cipher cipher = Cipher.getInstance(ConfigStringDecoder.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(HashUtils.digest(key.getBytes())));

			 return cipher.doFinal(text.getBytes());
		} catch (Exception e) {
			 throw new Exception(ConfigStringDecoder.decode(""), e);
		}
	}

	/**
	 * Unlike encryptText, key problems throw IllegalArgumentException and crypto failures surface
	 * as their own checked types. A null or empty key is rejected by the first check.
	 */
	public static byte[] encryptBytes(String data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (key == null || key.length == 0) {
			throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
		} else if (key.length != 16) {
			throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
		}
		SecretKeySpec skeySpec = new SecretKeySpec(key, ConfigStringDecoder.decode(""));
		Cipher cipher = Cipher.getInstance(ConfigStringDecoder.decode(""));
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(HashUtils.digest(key)));

		return cipher.doFinal(data.getBytes());
	}

	/**
	 * Inverse of encryptText, with the same key rules and the same IV derivation. The data must
	 * have been produced with identical key bytes, or doFinal fails and the failure is wrapped.
	 */
	public static byte[] decryptText(byte[] data, String key) throws Exception {
		try {
			if (key == null) {
				throw new Exception(ConfigStringDecoder.decode(""));
			} else if (key.length() != 16) {
				throw new Exception(ConfigStringDecoder.decode(""));
			}

			byte[] raw = key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, ConfigStringDecoder.decode(""));
			Cipher cipher = Cipher.getInstance(ConfigStringDecoder.decode(""));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(HashUtils.digest(key.getBytes())));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new Exception(ConfigStringDecoder.decode(""), e);
		}
	}

	/**
	 * The cipher is initialized with only the key, so whether any IV is involved depends on the
	 * decoded transformation. The 16-byte check and the wrapping of every exception match
	 * encryptText.
	 */
	public static byte[] encryptNoIv(byte[] prestr, byte[] skey) throws Exception {
		byte[] encrypt = null;
		try {
			if (skey == null) {
				System.out.print(ConfigStringDecoder.decode(""));
				throw new Exception(ConfigStringDecoder.decode(""));
			} else if (skey.length != 16) {
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			SecretKeySpec skeySpec = new SecretKeySpec(skey, ConfigStringDecoder.decode(""));
			Cipher cipher = Cipher.getInstance(ConfigStringDecoder.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypt = cipher.doFinal(prestr);
		} catch (Exception e) {
			throw new Exception(ConfigStringDecoder.decode(""), e);
		}
		return encrypt;

	}
	/**
	 * Counterpart of encryptNoIv with the same key rules. The local named encrypt holds the
	 * decrypted bytes.
	 */
	public static byte[] decryptNoIv(byte[] prestr, byte[] skey) throws Exception {
		byte[] encrypt = null;
		try {
			if (skey == null) {
				System.out.print(ConfigStringDecoder.decode(""));
				throw new Exception(ConfigStringDecoder.decode(""));
			} else if (skey.length != 16) {
				throw new Exception(ConfigStringDecoder.decode(""));
			}
			SecretKeySpec skeySpec = new SecretKeySpec(skey, ConfigStringDecoder.decode(""));
			Cipher cipher = Cipher.getInstance(ConfigStringDecoder.decode(""));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec );
			
			encrypt = cipher.doFinal(prestr);
		} catch (Exception e) {
			throw new Exception(ConfigStringDecoder.decode(""), e);
		}
		return encrypt;

	}

	/**
	 * Counterpart of encryptBytes. It returns raw plaintext bytes and leaves character decoding to
	 * the caller.
	 */
	public static byte[] decryptBytes(byte[] data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (key == null || key.length == 0) {
			throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
		} else if (key.length != 16) {
			throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
		}
		SecretKeySpec skeySpec = new SecretKeySpec(key, ConfigStringDecoder.decode(""));
		Cipher cipher = Cipher.getInstance(ConfigStringDecoder.decode(""));
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(HashUtils.digest(key)));

		return cipher.doFinal(data);
	}

}
