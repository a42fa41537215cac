/*
 * Mutable settings for one crawl handed to Zallarel.zallarelSite: target site, depth, worker
 * thread count, a waiting time, a callback, resource saving options and a stop flag. Holds values
 * only; none of the setters check their input.
 */
package com.zallarel.core;

/**
 * 描述：抓取配置
 * 
 */
public class ZallarelConfig
{
	/**
	 * Defaults to 100; the unit is set by whatever code reads it through getWaiting_time.
	 */
	private long waiting_time = 100;
	/**
	 * Starts false; changed through setStop and read through isStop.
	 */
	private boolean stop = false;
	/**
	 * Sets only site and depth; thread_number stays 2 and callBack, resourcePath and
	 * downloadResources stay null.
	 */
	public ZallarelConfig(WebSite webSite,int depth)
	{
		this.webSite = webSite;
		this.depth = depth;
	}

	/**
	 * Leaves webSite null and keeps the defaults of depth 2 and two threads.
	 */
	public ZallarelConfig()
	{
		
	}
	/**
	 * 抓取站点
	 */
	private WebSite webSite;

	/**
	 * 抓取深度 从当前页 到深度
	 */
	private int depth = 2;
	/**
	 * 工作线程数量
	 */
	private int thread_number = 2;

	/**
	 * 抓取回调
	 */
	private ZallarelCallBack callBack;

	/**
	 * 资源保存路径 相对于网站文件夹 如 /static/image
	 */
	private String resourcePath;
	/**
	 * 下载资源
	 */
	private String[] downloadResources;

	public WebSite getWebSite()
	{
		return webSite;
	}

	public void setWebSite(WebSite webSite)
	{
		this.webSite = webSite;
	}

	public int getThread_number()
	{
		return thread_number;
	}

	public void setThread_number(int threadNumber)
	{
		thread_number = threadNumber;
	}

	public int getDepth()
	{
		return depth;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public ZallarelCallBack getCallBack()
	{
		return callBack;
	}

	public void setCallBack(ZallarelCallBack callBack)
	{
		this.callBack = callBack;
	}

	public String[] getDownloadResources()
	{
		return downloadResources;
	}

	public void setDownloadResources(String[] downloadResources)
	{
		this.downloadResources = downloadResources;
	}

	public String getResourcePath()
	{
		return resourcePath;
	}

	public void setResourcePath(String resourcePath)
	{
		this.resourcePath = resourcePath;
	}

	public long getWaiting_time()
	{
		return waiting_time;
	}

	public void setWaiting_time(long waitingTime)
	{
		waiting_time = waitingTime;
	}

	/**
	 * 描述：是否停止
	 * @return
	 */
	public boolean isStop()
	{
		return stop;
	}

	/**
	 * 描述：设置停止符
	 * @param stop
	 */
	public void setStop(boolean stop)
	{
		this.stop = stop;
	}
}
