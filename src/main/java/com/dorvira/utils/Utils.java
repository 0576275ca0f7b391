/*
 * Date arithmetic and lenient number parsing that return a default instead of throwing.
 */
package com.dorvira.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Utils {
	/**
	 * 两个日期(yyyy-MM-dd)之间相差的天数，to在from之前时为负数
	 */
	public static int DaysBetween(String from, String to) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// UTC has no daylight-saving shifts. Under a local zone, a spring-forward day would span
		// 23 hours, and the division below would round it down to 0 days.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long diff = format.parse(to).getTime() - format.parse(from).getTime();
		// Both dates are UTC midnights, so the difference is an exact multiple of a day. For
		// example, from 2016-06-01 to 2016-06-07 the difference is 6 days.
		return (int) (diff / (24L * 3600 * 1000));
	}

	public static int ParseInt(String str, int defVal) {
		try {
			// A null or non-numeric str gives defVal, as does a value outside the int range.
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defVal;
		}
	}

	public static long ParseLong(String str, long defVal) {
		try {
			return Long.parseLong(str);
		} catch (Exception e) {
			return defVal;
		}
	}
}
