package com.zh.base.utils;

import java.net.URLEncoder;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 字符串工具: 空值、数字与布尔判断, 拼音, URL编码
 */
public class StringUtil {

	/** null, 空白字符串或空数组 */
	public static boolean isNullOrEmpty(Object obj) {
		if (obj == null)
			return true;
		if (obj instanceof Object[])
			return ((Object[]) obj).length == 0;
		// Any other object is empty only when its string form is blank, so an empty list with
		// toString "[]" is not empty.
		return obj.toString().trim().isEmpty();
	}

	public static boolean isNumber(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof Number)
			return true;
		// Accepts forms such as 12, -3., .5 and 1e5, but rejects hex, NaN and thousands
		// separators.
		return obj.toString().trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	public static boolean isInt(String str) {
		return str != null && str.trim().matches("[-+]?\\d+");
	}

	public static boolean isBoolean(Object obj) {
		if (obj instanceof Boolean)
			return true;
		// The text is compared without trimming, so " true" is not recognized as a boolean.
		return obj != null && ("true".equalsIgnoreCase(obj.toString()) || "false".equalsIgnoreCase(obj.toString()));
	}

	/** 非数字按0处理 */
	public static double toDouble(Object obj) {
		return isNumber(obj) ? Double.parseDouble(obj.toString().trim()) : 0;
	}

	public static boolean containObjInArr(Object[] arr, Object obj) {
		if (arr == null)
			return false;
		for (Object o : arr) {
			// This is a null-safe equality check, so a null element matches a null obj.
			if (o == null ? obj == null : o.equals(obj))
				return true;
		}
		return false;
	}

	/** 汉字转全拼, 其它字符原样保留 */
	public static String getPingYin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] py = null;
			try {
				// If a character has no reading, or conversion throws, the character itself is
				// kept; for characters with several readings only the first is used.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			sb.append(py == null || py.length == 0 ? String.valueOf(c) : py[0]);
		}
		return sb.toString();
	}

	/** 汉字转拼音首字母, 其它字符原样保留 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			// pinyin4j's default output format is used here, and only the first letter of the
			// first reading is kept, so 重庆 gives zq.
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			sb.append(py == null || py.length == 0 ? c : py[0].charAt(0));
		}
		return sb.toString();
	}

	/** 只编码URL中需要编码的字符(非ASCII, 空格等), 保留 :/?&=#% 等结构字符 */
	public static String urlEncoder(String url, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Printable ASCII other than space and the listed unsafe characters is kept as is, so
			// existing %XX escapes are not encoded again. "a b" becomes a%20b, and 中 becomes
			// %E4%B8%AD in UTF-8.
			if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// URLEncoder turns a space into +, hence the replacement with %20; a null charset
				// means UTF-8.
				sb.append(URLEncoder.encode(String.valueOf(c), charset == null ? "UTF-8" : charset).replace("+", "%20"));
			}
		}
		return sb.toString();
	}
}
