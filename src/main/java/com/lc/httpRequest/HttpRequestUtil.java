/*
 * Fetching helpers used during a crawl: grabUrl parses a request, records success or failure on
 * it, notifies the callback, marks the URL in a cache and drops the request's links; getUrl
 * downloads and parses one page.
 */
package com.lc.httpRequest;

import com.galronia.cache.CacheFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestUtil {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpRequestUtil.class);

	/**
	 * 抓取
	 * 
	 * @param httpRequest
	 * @param deep
	 * @param callBack
	 */
	public static void grabUrl(HttpRequest httpRequest, int deep,HttpRequestCallBack callBack) {
		try {
			LOGGER.info("parse : " + httpRequest.getUrl());
			httpRequest.parse();
			httpRequest.setRequestStatus(HttpRequest.STAUTS_SUCCESS);
			httpRequest.setRequestMessage("请求成功!");
			// If onSuccess throws, the catch below also runs, so the same request can reach both
			// onSuccess and onError.
			callBack.onSuccess(httpRequest);
		} catch (Exception e) {
			LOGGER.error("parse : " + httpRequest.getUrl() + " error", e);
			httpRequest.error(e);
			callBack.onError(httpRequest, e);
		}
		// The normalized URL is cached whether the fetch worked or not, and links are dropped only
		// after the callbacks return, so a callback must read getLinks during its own call.
		CacheFactory.getCache(Byte.class).add(httpRequest.getUrl(), (byte)1);
		// 移除links
		httpRequest.setLinks(null);
	}

	/**
	 * 获取url返回Document
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static Document getUrl(String url) throws Exception {
		Document document = null;
		try {
			// jsoup throws on connection errors and, by default, on non-success statuses; any such
			// exception falls back to a plain HttpClient GET with the same headers, whose body is
			// parsed regardless of status and whose own exceptions reach the caller.
			document = Jsoup.connect(url).header("user-agent", "Baiduspider+(+http://www.baidu.com/search/spider.htm)").header("referer", "http://www.baidu.com").get();
		} catch (Exception e) {
			HttpGet get = new HttpGet(url);
			get.setHeader("referer", "http://www.baidu.com");
			get.setHeader("user-agent", "Baiduspider+(+http://www.baidu.com/search/spider.htm)");
			try (CloseableHttpClient httpclient = HttpClients.createDefault(); CloseableHttpResponse response = httpclient.execute(get)) {
				HttpEntity entity = response.getEntity();
				String html = EntityUtils.toString(entity);
				document = Jsoup.parse(html);
			}
		}
		return document;
	}
}
