/*
 * Bundles the settings for one crawl: a search model, the starting HttpRequest, a depth, an event
 * callback, filter strings and a speed, alongside four static storage paths. All of it is plain
 * get/set state with no validation, so callers must supply sensible values themselves.
 */
package com.lc.crawler.config;

import com.lc.httpRequest.HttpRequest;
import com.zh.base.utils.PropertiesUtil;
import com.thread.queue.QueueCallBack;

public class LuceneCrawlerConfig {

	/**
	 * Each path is read once when the class loads, falling back to the given default when the
	 * property is absent; being public and non-final, they can also be reassigned at runtime.
	 */
	public static String INDEX_PATH = PropertiesUtil.getProperty("INDEX_PATH", "/lucene/index/");
	public static String DOC_PATH = PropertiesUtil.getProperty("DOC_PATH", "/lucene/doc/");
	public static String URL_QUEUE_PATH = PropertiesUtil.getProperty("URL_QUEUE_PATH", "/lucene/urlQueue/");
	public static String HISTORY_TEMP_PATH = PropertiesUtil.getProperty("HISTORY_TEMP_PATH", "/lucene/history/");
	private int searchModel; // 0 广度 1 深度
	private HttpRequest httpRequest;
	private int deep; // 爬虫深度
	private CallBack callBack; // 事件回调
	private String[] filters; // 需要过滤的String
	private int speed = 50;

	public int getSearchModel() {
		return searchModel;
	}

	public void setSearchModel(int searchModel) {
		this.searchModel = searchModel;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	/**
	 * @return the callBack
	 */
	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * @param callBack
	 *            the callBack to set
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * @return the filters
	 */
	public String[] getFilters() {
		// Returns an empty array instead of null when no filters were set, so callers can loop
		// without a null check; a set array is returned as the same reference.
		if (filters == null)
			return new String[0];
		return filters;
	}

	/**
	 * @param filters
	 *            the filters to set
	 */
	public void setFilters(String[] filters) {
		this.filters = filters;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public interface CallBack extends QueueCallBack {
		void onLoadUrlOver();
		void onErr();
	}
}
