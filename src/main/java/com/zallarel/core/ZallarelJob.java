/*
 * Mutable description of one crawl task: its name, the page depth counted from the start page, its
 * URL and the WebSite it belongs to. All fields start as null or depth 0 and are set through
 * setters.
 */
package com.zallarel.core;

/**
 * 描述：抓取任务 一个链接一个任务
 * 
 */
public class ZallarelJob
{
	/**
	 * 任务名 由父任务名 深度 父链接组成
	 */
	private String jobName;
	/**
	 * 当前深度 起始页为0
	 */
	private int nowDepth;
	/**
	 * 抓取地址
	 */
	private String url;
	/**
	 * 所属站点
	 */
	private WebSite webSite;

	public String getJobName()
	{
		return jobName;
	}

	public void setJobName(String jobName)
	{
		this.jobName = jobName;
	}

	public int getNowDepth()
	{
		return nowDepth;
	}

	public void setNowDepth(int nowDepth)
	{
		this.nowDepth = nowDepth;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public WebSite getWebSite()
	{
		return webSite;
	}

	/**
	 * The WebSite is held by reference, so jobs given the same instance see each other's updates
	 * to it.
	 */
	public void setWebSite(WebSite webSite)
	{
		this.webSite = webSite;
	}
}
