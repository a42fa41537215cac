/*
 * Hands out a shared default crawler, content parser and URL parser, each created once in the
 * static initializer and stored in a map keyed by TYPE. Each getter without arguments looks up
 * TYPE.DEFAULT, so every caller receives the same three instances.
 */
package com.zallarel.core;

import com.zallarel.core.imp.SingleZallarel;
import com.zallarel.core.imp.parser.SingleContentParser;
import com.zallarel.core.imp.parser.SingleUrlParser;
import com.zallarel.core.parser.content.ContentParser;
import com.zallarel.core.parser.url.UrlParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：爬取器生成 及其附属功能
 * 
 */
public class ZallarelFactory
{
	/**
	 * DEFAULT is the only constant, and the enum is package-private, so code outside this package
	 * can name no type here.
	 */
	enum TYPE
	{
		DEFAULT
	}

	/**
	 * The maps are filled only in the static block; each lookup synchronizes on its own map.
	 */
	private static final Map<TYPE, Zallarel> CRALWERS = new HashMap< TYPE, Zallarel >();
	private static final Map<TYPE, ContentParser> CONTENT_PARSERS = new HashMap< TYPE, ContentParser >();
	private static final Map<TYPE, UrlParser> URL_PARSERS = new HashMap< TYPE, UrlParser >();

	static
	{
		CRALWERS.put(TYPE.DEFAULT, new SingleZallarel());
		CONTENT_PARSERS.put(TYPE.DEFAULT, new SingleContentParser());
		URL_PARSERS.put(TYPE.DEFAULT, new SingleUrlParser());
	}

	public static Zallarel getZallarel()
	{
		return getZallarel(TYPE.DEFAULT);
	}

	/**
	 * Returns null for a type with no entry, including a null argument.
	 */
	public static Zallarel getZallarel(TYPE type)
	{
		synchronized (CRALWERS)
		{
			return CRALWERS.get(type);
		}
	}

	public static ContentParser getContentParser()
	{
		return getContentParser(TYPE.DEFAULT);
	}

	public static ContentParser getContentParser(TYPE type)
	{
		synchronized (CONTENT_PARSERS)
		{
			return CONTENT_PARSERS.get(type);
		}
	}

	public static UrlParser getUrlParser()
	{
		return getUrlParser(TYPE.DEFAULT);
	}

	public static UrlParser getUrlParser(TYPE type)
	{
		synchronized (URL_PARSERS)
		{
			return URL_PARSERS.get(type);
		}
	}
}
