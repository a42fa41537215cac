/*
 * Formats dates with a given pattern and parses text of unknown format by trying a fixed list of
 * patterns in order. A new SimpleDateFormat is created for each use, so no formatter is shared
 * between calls.
 */
package com.zh.base.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与解析
 */
public class DateTimeUtils {

	/**
	 * Order matters because the first pattern that consumes the whole string wins, so longer
	 * patterns come before their shorter prefixes.
	 */
	private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
			"yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日", "yyyyMMddHHmmss", "yyyyMMdd", "EEE MMM dd HH:mm:ss zzz yyyy",
			"MMM d, yyyy h:mm:ss a" };

	/**
	 * A null date gives null rather than an exception.
	 */
	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** 按常见格式依次尝试解析, 都不匹配时返回null */
	public static Date formatUnknownString2Date(String str) {
		if (str == null)
			return null;
		String s = str.trim();
		for (String f : FORMATS) {
			// Each pattern is tried with the default locale and then with US, so English month and
			// weekday names parse whatever the default locale is.
			for (java.util.Locale locale : new java.util.Locale[] { java.util.Locale.getDefault(), java.util.Locale.US }) {
				SimpleDateFormat format = new SimpleDateFormat(f, locale);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over into the next year.
				format.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = format.parse(s, pos);
				// The whole string must be consumed. For example, yyyy-MM-dd stops at index 10 of
				// "2020-01-02 10:00" (length 16), so that pattern is skipped.
				if (date != null && pos.getIndex() == s.length())
					return date;
			}
		}
		return null;
	}

	public static boolean validDate(String str) {
		return formatUnknownString2Date(str) != null;
	}
}
