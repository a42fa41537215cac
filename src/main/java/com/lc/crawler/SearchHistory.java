/*
 * Serializable record of one repeat crawl of a page: when it ran, where its saved copy is and
 * whether it matched the first crawl. All three fields carry @Json level 1.
 */
package com.lc.crawler;

import cn.galronia.json.annotation.Json;

import java.io.Serializable;
import java.util.Date;

/**
 * 再次抓取的历史记录
 */
public class SearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	@Json(level = 1,dataTimeFormatter="yyyy-MM-dd HH:mm:ss")
	private Date date;//抓取时间

	@Json(level = 1)
	private String path;//历史文件地址

	@Json(level = 1)
	private boolean identical;//内容是否与首次抓取相同

	/**
	 * identical starts false and can only be set afterwards through setIdentical.
	 */
	public SearchHistory(Date date,String path) {
		this.date = date;
		this.path = path;
	}

	public Date getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public boolean isIdentical() {
		return identical;
	}

	public void setIdentical(boolean identical) {
		this.identical = identical;
	}
}
