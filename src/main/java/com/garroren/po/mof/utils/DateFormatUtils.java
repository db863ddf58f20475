/*
 * Parses compact timestamp strings into Date values; null input returns null, and a parse failure
 * becomes a RuntimeException that quotes the input.
 */
package com.garroren.po.mof.utils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	/**
	 * 转换时间
	 * 
	 * @param str
	 */
	public static Date covertTime(String str){
		Date signedTime = null;
		try {
			
			if (str != null) {
		
				// The trailing z expects a time-zone name after the seconds; a new formatter is
				// built on each call.
				DateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmssz", new DateFormatSymbols(Locale.ENGLISH));
				signedTime = dateParser.parse(str);
			}
			return signedTime;
			
		} catch (ParseException e) {
			throw new RuntimeException("Failure to parser signTime from: [" + str + "]");
		}
	}
	
	public static Date covertTimeByMS(String str) {
		try {
			
			if (str == null) {
				return null;
			}
	
			// No zone field here, so the JVM default time zone applies.
			DateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmssSSSS", new DateFormatSymbols(Locale.ENGLISH));
			return dateParser.parse(str);
		} catch (ParseException e) {
			throw new RuntimeException("Failure to parser signedTimeByMS from: [" + str + "]");
		}
	}
}
