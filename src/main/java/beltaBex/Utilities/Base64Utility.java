/*
 * Converts between byte arrays and Base64 text using the standard alphabet with '+', '/' and '='
 * padding. Encode packs each 3-byte group into a 24-bit int and emits four table characters,
 * optionally followed by '\n' after every 19 groups (76 characters). Decode skips CR/LF, sizes its
 * output from the trailing padding, and maps characters back through a 128-entry table filled once
 * in the static block.
 */
package beltaBex.Utilities;

import beltaBex.EsslObject;

import java.util.Arrays;

public class Base64Utility extends EsslObject {
	public final static char[] BASE64_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Indexed by ASCII code; -1 marks characters outside the alphabet, and '=' maps to 0 so padded
	 * blocks still combine without error.
	 */
	private static final byte[] DECODER_RING = new byte[128];
	static {
		Arrays.fill(DECODER_RING, (byte) -1);
		int i = 0;
		for (char c : BASE64_DIGITS) {
			DECODER_RING[c] = (byte) i++;
		}
		DECODER_RING['='] = 0;
	}

	private static final int ByteAt(byte[] data, int block, int off) {
		return UnSign(data[block * 3 + off]);
	}

	public static byte[] Decode(String encodedString) {
		char[] chars = encodedString.toCharArray();
		int newlineCount = 0;
		for (char c : chars) {
			switch (c) {
			case '\n':
			case '\r':
				newlineCount++;
				break;
			}
		}
		int len = chars.length - newlineCount;
		// Three bytes per four characters, less padding: "TWE=" gives 3, then minus 1 for the
		// final '=' leaves 2.
		int numBytes = ((len + 3) / 4) * 3;
		// The padding is read before any line breaks that end the text.
		int last = chars.length - 1;
		while (last > 0 && (chars[last] == '\n' || chars[last] == '\r'))
			last--;
		if (len > 1) {
			if (chars[last - 1] == '=')
				numBytes -= 2;
			else if (chars[last] == '=')
				numBytes -= 1;
		}
		byte[] result = new byte[numBytes];
		int newlineOffset = 0;
		for (int i = 0; i < (len + 3) / 4; i++) {
			int charOffset = newlineOffset + i * 4;
			char c1 = chars[charOffset++], c2 = chars[charOffset++], c3 = chars[charOffset++], c4 = chars[charOffset++];

			if (!ValidChar(c1) || !ValidChar(c2) || !ValidChar(c3) || !ValidChar(c4)) {
				throw new IllegalArgumentException(
						"Invalid Base64 character in block: '" + c1 + c2 + c3 + c4 + "'");
			}
			// Packs four 6-bit values into 24 bits; "TWFu" gives 19, 22, 5, 46, which split into
			// bytes 77, 97, 110.
			int x = (DECODER_RING[c1] << 18)
					| (DECODER_RING[c2] << 12)
					| ((c3 == '=') ? 0 : DECODER_RING[c3] << 6)
					| ((c4 == '=') ? 0 : DECODER_RING[c4]);
			int byteOffset = i * 3;
			result[byteOffset++] = (byte) (x >> 16);
			if (c3 != '=') {
				result[byteOffset++] = (byte) ((x >> 8) & 0xff);
				if (c4 != '=') {
					result[byteOffset++] = (byte) (x & 0xff);
				}
			}
			// Line breaks after a block raise newlineOffset, so the next block starts past them.
			while (chars.length > charOffset) {
				switch (chars[charOffset++]) {
				case '\n':
				case '\r':
					newlineOffset++;
					continue;
				}
				break;
			}
		}
		return result;
	}

	public static String Encode(byte[] bytes, boolean newlines) {
		return Encode(bytes, 0, bytes.length, newlines);
	}

	public static String Encode(byte[] bytes, int off, int len, boolean newlines) {
		// Four characters per started 3-byte group, plus len/43 newline slots, enough for one per
		// 57 bytes; the returned String keeps only pos characters.
		char[] output = new char[((len + 2) / 3) * 4 + (newlines ? len / 43 : 0)];
		int pos = 0;
		for (int i = 0; i < (len + 2) / 3; i++) {
			int pad = 0;
			// A final group holding one byte needs two '=' characters, and one holding two bytes
			// needs one.
			if (len + 1 < (i + 1) * 3)
				pad = 2;
			else if (len < (i + 1) * 3)
				pad = 1;
			int x = (ByteAt(bytes, i, off) << 16)
					| ((pad > 1) ? 0 : ByteAt(bytes, i, off + 1) << 8)
					| ((pad > 0) ? 0 : ByteAt(bytes, i, off + 2));
			output[pos++] = BASE64_DIGITS[x >> 18];
			output[pos++] = BASE64_DIGITS[(x >> 12) & 0x3F];
			output[pos++] = (pad > 1) ? '=' : BASE64_DIGITS[(x >> 6) & 0x3F];
			output[pos++] = (pad > 0) ? '=' : BASE64_DIGITS[x & 0x3F];
			if (newlines && (i + 1) % 19 == 0)
				output[pos++] = '\n';
		}
		return new String(output, 0, pos);
	}

	private static final int UnSign(byte b) {
		return b < 0 ? b + 256 : b;
	}

	private static final boolean ValidChar(char c) {
		return c < 128 && DECODER_RING[c] != -1;
	}

	public static final byte[] GetBytesInAscii(String strData) throws Exception {
		return strData.getBytes("US-ASCII"); 
	}
}
