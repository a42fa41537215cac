/*
 * Declares a single operation: making the relative links in a parsed document absolute against a
 * website's base path.
 */
package com.zallarel.core.parser.url;

import com.zallarel.core.WebSite;

import org.jsoup.nodes.Document;

/**
 * 
 * @描述: URL解析类 描述:解析绝对路径
 */
public interface UrlParser {
	
	public void parseAbsUrl(Document doc, WebSite webSite);
}
