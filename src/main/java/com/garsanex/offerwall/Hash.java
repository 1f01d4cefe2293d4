/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package com.garsanex.offerwall;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Hash {
	/**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
	 */
	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuffer hex = new StringBuffer();
		for (byte b : digest) {
			// OR-ing 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 0x0a
			// gives "10a", then "0a".
			hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}
}
