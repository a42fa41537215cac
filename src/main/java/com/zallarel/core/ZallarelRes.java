/*
 * Mutable result of one crawl, carrying the parsed jsoup Document, the page URL and the
 * ZallarelJob that produced it. All three start null and are set through setters.
 */
package com.zallarel.core;

import org.jsoup.nodes.Document;

/**
 * 描述：抓取结果 交给 onComplete
 * 
 */
public class ZallarelRes
{
	/**
	 * 页面文档 链接已转为绝对地址
	 */
	private Document document;
	/**
	 * 页面地址
	 */
	private String url;
	/**
	 * 所属任务
	 */
	private ZallarelJob job;

	public Document getDocument()
	{
		return document;
	}

	public void setDocument(Document document)
	{
		this.document = document;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public ZallarelJob getJob()
	{
		return job;
	}

	public void setJob(ZallarelJob job)
	{
		this.job = job;
	}
}
