/*
 * Parses date text with a given or default pattern, returning null on unparseable text.
 */
package org.telvirio.earthquakewarn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.telvirio.earthquakewarn.constant.GlobalConstant;

public class TimeUtil {

	/**
	 * 按格式解析时间，格式为空时使用 yyyy-MM-dd HH:mm:ss
	 */
	public static Date formatDate(String pattern, String text) {
		try {
			// A new SimpleDateFormat per call means no instance is shared across threads; it uses
			// the default time zone and locale.
			return new SimpleDateFormat(StringUtil.isEmpty(pattern) ? GlobalConstant.DATE_FORMAT : pattern).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
