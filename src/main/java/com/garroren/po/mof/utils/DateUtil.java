/*
 * Formats a Date as year-month-day and 24-hour time in the default time zone, with a new formatter
 * per call since SimpleDateFormat is not thread-safe.
 */
package com.garroren.po.mof.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 格式化时间为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
