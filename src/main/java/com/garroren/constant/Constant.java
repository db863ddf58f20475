/*
 * Shared values kept in static fields: three public mutable Long fields start at -1, and the rest
 * are final constants, including an algorithm identifier, identity strings and two byte-size
 * limits.
 */
package com.garroren.constant;

import com.garroren.util.Base64Util;

public class Constant {

	/// 签名时候帮助类
	public static Long sorException = -1L;
	
	public static Long signmeth = -1L;
	
	public static Long encmeth = -1L;
	
	public static final long SGD_SM3_SM2  =0x00020201;//SM2签名算法, 预制SM3摘要
	
	public static final int pk = 8;
	
	public static final String verifyLevel = "0";

	/// 提供id类型(1:ID\2:T74\3:Euga)
	public static final String type = "1";

	/// 个人为1
	public static final String identification = "1";

	/// 签名者id(ID类型)
	public static final String signerId = Base64Util.getBASE64("1234567812345678");
	/// 分包长数据个数
	public static final int packageLength = 1024 * 1024 * 10;
	
	/**
	 * 30 × 1024 × 1024 = 31,457,280 bytes, which is three times packageLength.
	 */
	public static final int maxLength = 1024 * 1024 * 30;

}
