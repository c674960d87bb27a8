package com.midaren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateUtil {

	/** 星期名，按Calendar.DAY_OF_WEEK - 1取，0为周日 */
	public static final String[] WEEK_OF_DAY_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 时间戳按默认格式 yyyy-MM-dd HH:mm:ss 格式化 */
	public static String getTimeStamp(long timeMillis) {
		return getTimeStamp(timeMillis, DEFAULT_PATTERN);
	}

	/** 时间戳按给定格式格式化 */
	public static String getTimeStamp(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}

	/** 某天0点的时间戳，month从0开始，超出范围的日期顺延(如某月32日即下月1日) */
	public static long getTimeStampFromYearMonthDay(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	/** 按给定格式解析，无法解析时返回null */
	public static Date parseDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** "HH:mm"转换为当天的分钟数，如"07:30"为450 */
	public static int convertMinutesFromHourAndMinute(String hourAndMinute) {
		String[] parts = hourAndMinute.split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}
}
