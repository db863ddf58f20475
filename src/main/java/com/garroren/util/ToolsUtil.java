/*
 * Splits a string into consecutive pieces of a fixed length, the last piece holding whatever
 * remains.
 */
package com.garroren.util;

import java.util.ArrayList;

/**
 * 数据分包工具
 */
public class ToolsUtil {

	/**
	 * 将字符串依次切分为长度不超过 len 的若干段
	 */
	public static ArrayList<String> hexStrToByteStr(String str, int len) {
		ArrayList<String> list = new ArrayList<String>();
		// For "abcdefg" and len 3 the starts are 0, 3 and 6, giving "abc", "def" and "g"; an empty
		// string gives an empty list.
		for (int i = 0; i < str.length(); i += len) {
			list.add(str.substring(i, Math.min(str.length(), i + len)));
		}
		return list;
	}
}
