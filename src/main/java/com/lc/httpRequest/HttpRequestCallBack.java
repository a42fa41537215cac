package com.lc.httpRequest;

import com.lc.crawler.URL;

import java.io.Serializable;

/**
 * 
 * HttpRequest 回调
 *
 */
public interface HttpRequestCallBack extends Serializable {
	
	/**
	 * 请求成功
	 * 
	 * @param httpRequest 请求对象
	 */
	void onSuccess(HttpRequest httpRequest);

	/**
	 * 异常
	 * 
	 * @param httpRequest 请求对象
	 * @param e 异常对象
	 */
	void onError(HttpRequest httpRequest, Throwable e);

	/**
	 * 非第一次使用抓取
	 * @param httpRequest
	 * @param url
	 */
	void onNotFirst(HttpRequest httpRequest, URL url);

	/**
	 * 抓去完毕
	 */
	void onLoadUrlOver();
}
