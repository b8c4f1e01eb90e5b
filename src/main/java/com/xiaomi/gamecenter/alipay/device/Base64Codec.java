/*
 * Encodes bytes as Base64-style text and decodes such text back into bytes. encode reads three
 * bytes at a time, packs them into a 24-bit value and emits four alphabet characters, handling a
 * one- or two-byte tail separately. decode skips whitespace between groups and turns each
 * four-character group back into up to three bytes through sextetValue. The encoding alphabet
 * comes from a decoded string, while sextetValue hard-codes the standard mapping, so the two must
 * agree for a round trip to work.
 */
package com.xiaomi.gamecenter.alipay.device;

import com.naga.support.ConfigStringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

	private static final char[] alphabet = ConfigStringDecoder
			.decode("").toCharArray();

	/**
	 * Maps one character to its 6-bit value: 'A' gives 0, 'a' gives 26, '0' gives 52, '+' gives 62
	 * and '/' gives 63. '=' counts as 0 so that padded groups still compute, and any other
	 * character throws.
	 */
	private static int sextetValue(char c) {
		if (c >= 'A' && c <= 'Z') {
			return (c - 'A');
		}
		if (c >= 'a' && c <= 'z') {
			return (26 + c - 'a');
		}
		if (c >= '0' && c <= '9') {
			return (52 + c - '0');
		}
		switch (c) {
		case '+':
			return (62);
		case '/':
			return (63);
		case '=':
			return (0);
		}
		throw (new RuntimeException(ConfigStringDecoder.decode("") + c));
	}

	public static String encode(byte[] octetString) {
		int bits24;
		int bits6;
		// This is only a capacity hint; the output is about four characters per three bytes, plus
		// the inserted spaces.
		StringBuffer buf = new StringBuffer(octetString.length * 3 / 2);
		int oDataLen = 0;
		int i = 0;
		while (i + 3 <= octetString.length) {
			bits24 = (octetString[i++] & 0xFF) << 16;
			bits24 |= (octetString[i++] & 0xFF) << 8;
			bits24 |= octetString[i++] & 0xFF;
			bits6 = bits24 >> 18 & 0x3F;
			buf.append(alphabet[bits6]);
			bits6 = bits24 >> 12 & 0x3F;
			buf.append(alphabet[bits6]);
			bits6 = bits24 >> 6 & 0x3F;
			buf.append(alphabet[bits6]);
			bits6 = bits24 & 0x3F;
			buf.append(alphabet[bits6]);
			// A space follows every 15 groups of four characters.
			if (oDataLen++ < 14) {
				continue;
			}
			oDataLen = 0;
			buf.append(" ");
		}
		// Two leftover bytes give three characters plus the decoded padding string, and one
		// leftover byte gives two characters plus padding. For example, 4 input bytes form one
		// full group, then i + 1 == length selects the second branch.
		if (i + 2 == octetString.length) {
			bits24 = (octetString[i++] & 0xFF) << 16;
			bits24 |= (octetString[i] & 0xFF) << 8;
			bits6 = bits24 >> 18 & 0x3F;
			buf.append(alphabet[bits6]);
			bits6 = bits24 >> 12 & 0x3F;
			buf.append(alphabet[bits6]);
			bits6 = bits24 >> 6 & 0x3F;
			buf.append(alphabet[bits6]);
			buf.append(ConfigStringDecoder.decode(""));
		} else if (i + 1 == octetString.length) {
			bits24 = (octetString[i] & 0xFF) << 16;
			bits6 = bits24 >> 18 & 0x3F;
			buf.append(alphabet[bits6]);
			bits6 = bits24 >> 12 & 0x3F;
			buf.append(alphabet[bits6]);
			buf.append(ConfigStringDecoder.decode(""));
		}
		return buf.toString();
	}

	private static void decodeInto(String base64, OutputStream out) throws IOException {
		int len = base64.length();
		int i = 0;
		while (i < len) {
			// Characters at or below ' ' are skipped, which removes the spaces that encode
			// inserts. Only gaps between groups are skipped, because each group is read as four
			// consecutive characters. A final group shorter than four characters makes charAt
			// throw.
			while (i < len && base64.charAt(i) <= ' ') {
				++i;
			}
			if (i == len) {
				break;
			}
			int tri = (sextetValue(base64.charAt(i)) << 18) + (sextetValue(base64.charAt(i + 1)) << 12)
					+ (sextetValue(base64.charAt(i + 2)) << 6) + sextetValue(base64.charAt(i + 3));

			int c1 = tri >> 16 & 0xFF;
			int c2 = tri >> 8 & 0xFF;
			int c3 = tri & 0xFF;

			out.write(c1);
			// '=' in the third position means the group holds one real byte, and in the fourth
			// position two. Decoding stops at the first padded group, so any text after it is
			// ignored.
			if (base64.charAt(i + 2) == '=') {
				break;
			}
			out.write(c2);
			if (base64.charAt(i + 3) == '=') {
				break;
			}
			out.write(c3);
			i += 4;
		}
	}

	public static byte[] decode(String base64) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeInto(base64, out);
		} catch (IOException ex) {
			throw new RuntimeException();
		}
		byte[] result = out.toByteArray();
		try {
			out.close();
		} catch (IOException ex) {
			System.err.println(new StringBuilder(ConfigStringDecoder.decode("")).append(ex.toString()).toString());
		}
		return result;
	}
}
