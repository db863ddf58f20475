/*
 * Holds shared signing and certificate values: algorithm codes, flag strings and a size threshold.
 */
package com.garroren.po.mof.utils;

import com.garroren.util.Base64Util;

public class Constant {

	// 线程中未知异常
	public static  Long sorException = -1L;

	public static  Long signmeth = 65538L;

	// sign算法
	public static final long SGD_SM3_SM2 = 0x00020201;

	public static final int pk = 8;

	// 验证证书链的验证级别
	public static final String verifyLevel = "0";

	public static final String type = "1";

	public static final String identification = "1";

	/**
	 * Computed once, at class load, by Base64-encoding a fixed 16-character string.
	 */
	public static final String signerId = Base64Util.getBASE64("1234567812345678");

	// 文件大小阈值
	public static final int packageLength = 2 * 1024 * 1024;

	public static final String EncType = "1";

	public static final String signType = "2";
}
