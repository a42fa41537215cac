/*
 * Serializable, mutable queue record for one crawl URL. It holds its first and last group names
 * and a crawl count, all starting as null or 0 and set only through setters.
 */
package com.lc.crawler;

import java.io.Serializable;

/**
 * URL队列记录: 地址, 首次抓取的分组, 最后一次抓取的分组, 抓取次数
 */
public class URL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String group;
	private String last_group;
	/**
	 * Nothing in this class increments searchNumber; callers change it only through
	 * setSearchNumber.
	 */
	private int searchNumber;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getLast_group() {
		return last_group;
	}

	public void setLast_group(String last_group) {
		this.last_group = last_group;
	}

	public int getSearchNumber() {
		return searchNumber;
	}

	public void setSearchNumber(int searchNumber) {
		this.searchNumber = searchNumber;
	}
}
