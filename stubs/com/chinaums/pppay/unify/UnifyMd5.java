package com.chinaums.pppay.unify;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the unified pay SDK's MD5 helper: the MD5 digest in lower-case hex. */
public class UnifyMd5 {

	public static String md5Hex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
