/*
 * Formats chat-list timestamps relative to local midnight.
 */
package com.ralnevio.shopapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 聊天列表的时间: "HH:mm" for today, "昨天 HH:mm" for yesterday, else "yyyy-MM-dd".
	 */
	public static String charDate(long millis) throws ParseException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting now as a day and parsing it back yields today's local midnight in millis; any
		// later time, future ones included, shows as HH:mm.
		long today = day.parse(day.format(new Date())).getTime();
		String hm = new SimpleDateFormat("HH:mm").format(new Date(millis));
		if (millis >= today) {
			return hm;
		}
		// Midnight minus 24 hours, so a message at 23:10 the night before gives "昨天 23:10".
		if (millis >= today - 24 * 60 * 60 * 1000L) {
			return "昨天 " + hm;
		}
		return day.format(new Date(millis));
	}
}
