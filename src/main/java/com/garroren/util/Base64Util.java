package com.garroren.util;

import java.util.Base64;

/**
 * Base64 编解码工具（标准 Base64，不换行）
 */
public class Base64Util {

	/**
	 * 字节数组编码为 Base64
	 */
	public static String getBASE64(byte[] b) {
		// The basic encoder adds no line breaks and pads with '='.
		return Base64.getEncoder().encodeToString(b);
	}

	/**
	 * 字符串按平台默认字符集取字节后编码为 Base64
	 */
	public static String getBASE64(String s) {
		return getBASE64(s.getBytes());
	}

	/**
	 * Base64 解码为字节数组，传入 null 时返回 null
	 */
	public static byte[] getFromBASE64ToByte(String s) {
		if (s == null) {
			return null;
		}
		// Throws IllegalArgumentException for characters outside the basic alphabet, line breaks
		// included.
		return Base64.getDecoder().decode(s);
	}
}
