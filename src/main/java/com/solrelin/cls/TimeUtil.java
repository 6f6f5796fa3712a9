package com.solrelin.cls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display forms of a time given in milliseconds.
 */
public class TimeUtil {

	private static String f(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	private static long dayStart(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Chat list time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else with the year. */
	public static String getChatTime(long ms) {
		long today = dayStart(System.currentTimeMillis());
		if (ms >= today) {
			return f("HH:mm", ms);
		}
		if (ms >= today - 24L * 3600 * 1000) {
			return "昨天 " + f("HH:mm", ms);
		}
		if (f("yyyy", ms).equals(f("yyyy", today))) {
			return f("MM-dd HH:mm", ms);
		}
		return f("yyyy-MM-dd HH:mm", ms);
	}

	/** Date of an article card, e.g. "3月5日". */
	public static String getTimeMp(long ms) {
		return f("M月d日", ms);
	}

	public static String getTime(long ms) {
		return f("yyyy-MM-dd HH:mm:ss", ms);
	}

	/** Age of a post: 刚刚, n分钟前, n小时前, n天前 (under a week), else "MM-dd". */
	public static String getTime2(long ms) {
		long d = (System.currentTimeMillis() - ms) / 1000;
		if (d < 60) {
			return "刚刚";
		}
		if (d < 3600) {
			return d / 60 + "分钟前";
		}
		if (d < 86400) {
			return d / 3600 + "小时前";
		}
		if (d < 7 * 86400) {
			return d / 86400 + "天前";
		}
		return f("MM-dd", ms);
	}
}
