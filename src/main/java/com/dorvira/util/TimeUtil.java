/*
 * Supplies the clock in milliseconds and the day count to a fixed exam date. Today is formatted as
 * yyyy-MM-dd and compared with the date through Utils.DaysBetween.
 */
package com.dorvira.util;

import com.dorvira.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/** 与主页相同的高考日期 */
	private static final String EXAM_DATE = "2016-06-07";

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 今天到高考的天数，日期解析失败时为""
	 */
	public static String getLeftDays() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		try {
			// The count goes negative once the date has passed; the day after it gives "-1".
			return Integer.toString(Utils.DaysBetween(today, EXAM_DATE));
		} catch (Exception e) {
			return "";
		}
	}
}
