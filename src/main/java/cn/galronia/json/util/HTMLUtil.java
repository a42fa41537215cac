/*
 * Removes HTML tags from text, by a recursive string scan or by parsing with Jsoup.
 */
package cn.galronia.json.util;

import org.jsoup.Jsoup;

/**
 * 清楚HTML标签
 *		主要用于富文本编辑器，来将文本转为string
 */
public class HTMLUtil {
	
	public static String clearHTML(String html) {
		// The input must not be null. Each pass removes every copy of the first tag, so
		// "a<b>c</b>" becomes "ac</b>" and then "ac".
		if (html.contains("<") && html.indexOf(">", html.indexOf("<")) >= 0) {
			String el = html.substring(html.indexOf("<"), html.indexOf(">", html.indexOf("<")) + 1);
			html = html.replace(el, "");
			html = clearHTML(html);
		}
		return html;
	}

	/** HTML片段的纯文本 */
	public static String html2Text(String html) {
		return html == null ? "" : Jsoup.parse(html).text();
	}
}
