/*
 * Creates a timestamp for a fixed string through a TSAInterface at the URL taken from tsa.url. It
 * parses the timestamp into a key/value map to print its originData entry, then verifies it and
 * prints the status. A TSAExcepption from any of these calls skips the remaining steps.
 */
package com.garroren.test;

import com.garroren.bean.TSAResult;
import com.garroren.exception.TSAExcepption;
import com.garroren.po.TSAInterface;

import java.util.Map;

public class TSA_test {
	public static void main(String[] args) {
		try {
			TSAInterface tsa = new TSAInterface(System.getProperty("tsa.url", "http://192.168.1.132:8085"));

			String timeStamp = tsa.createTimestamp("12311232131231231231231231321");
			System.out.println(timeStamp);
			Map<String, String> map = tsa.parseTimestamp(timeStamp);

			System.out.println("原文hash：" + map.get("originData"));

			TSAResult tsaResult = tsa.verifyTimestamp(timeStamp);
			System.out.println(tsaResult.getStatus());
		} catch (TSAExcepption tsaExcepption) {
			tsaExcepption.printStackTrace();
		}
	}



}
