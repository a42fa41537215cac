/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters. %02x keeps
 * leading zeros, so the byte 0x0a becomes 0a.
 */
package com.zh.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5摘要, 32位小写十六进制
 */
public class MD5 {

	public static String encode(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
