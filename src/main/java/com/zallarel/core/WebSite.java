/*
 * Mutable holder for a crawled site. The base path is given at construction and never changes,
 * while keywords, description, charset and title start null and are filled in later through
 * setters.
 */
package com.zallarel.core;

/**
 * 描述：抓取站点 及抓取时从页面读出的站点信息
 * 
 */
public class WebSite
{
	/**
	 * 站点根地址 相对链接按此解析
	 */
	private String basePath;
	/**
	 * 关键字 meta keywords
	 */
	private String kw;
	/**
	 * 描述 meta description
	 */
	private String description;
	/**
	 * 编码 meta Content-Type 中的 charset
	 */
	private String charset;
	/**
	 * 标题
	 */
	private String title;

	/**
	 * basePath has no setter, so it stays as given for the object's whole life.
	 */
	public WebSite(String basePath)
	{
		this.basePath = basePath;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public String getKw()
	{
		return kw;
	}

	public void setKw(String kw)
	{
		this.kw = kw;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getCharset()
	{
		return charset;
	}

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
