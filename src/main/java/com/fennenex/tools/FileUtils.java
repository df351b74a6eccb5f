/*
 * Hashes text into a 32-character lower-case hex MD5 string, which Md5FtbFileNameGenerator uses to
 * name cached image files.
 */
package com.fennenex.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	/**
	 * Lower-case hex MD5 of the UTF-8 text, e.g. "" gives d41d8cd98f00b204e9800998ecf8427e.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Masking with 0xff turns each signed byte into 0 to 255, so %02x writes exactly two
			// digits, e.g. byte -1 gives ff.
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
