package com.fennenex.tools;

/**
 * Standard Base64 (with padding, no line breaks) over android.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] source) {
		return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Line breaks and other white space in the input are skipped.
	 */
	public static byte[] decode(byte[] source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
