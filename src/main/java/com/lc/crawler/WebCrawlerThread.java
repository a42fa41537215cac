/*
 * Fetches one page per queued task and fans out to its links: run parses the page, reports it to
 * the callback, then queues a new WebCrawlerThread in the same group for each link not already in
 * the Byte cache. deep limits the fan-out, and equals and hashCode make two tasks equal when they
 * target the same URL.
 */
package com.lc.crawler;

import com.galronia.cache.CacheFactory;
import com.lc.httpRequest.HttpRequest;
import com.lc.httpRequest.HttpRequestCallBack;
import com.thread.queue.SimpleThread;
import com.thread.queue.ThreadQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次线程一个URL
 * 
 */
public class WebCrawlerThread extends SimpleThread {
	
	private static final long serialVersionUID = 3619329914031043539L;
	private HttpRequest httpRequest;
	private final int deep;
	private final HttpRequestCallBack callBack;
	
	public WebCrawlerThread(HttpRequest httpRequest,int deep,HttpRequestCallBack callBack) {
		this.callBack = callBack;
		this.httpRequest = httpRequest;
		this.deep = deep;
	}
	
	@Override
	public void run() {
		List<HttpRequest> httpRequests = null;
		try {
			httpRequest.parse();
			httpRequests = new ArrayList<HttpRequest>(httpRequest.getLinks().values());
			httpRequest.setRequestStatus(HttpRequest.STAUTS_SUCCESS);
			httpRequest.setRequestMessage("请求成功!");
			callBack.onSuccess(httpRequest);
		} catch (Exception e) {
			httpRequest.error(e);
			callBack.onError(httpRequest,e);
			// After a failed fetch the link list is empty, so nothing is queued.
			httpRequests = new ArrayList<HttpRequest>();
		}
		
		httpRequest.setLinks(null);
		
		for (HttpRequest request : httpRequests) {
			
			Byte tmp = CacheFactory.getCache(Byte.class).get(request.getUrl());
			if(tmp!=null){
				
				continue;
			}
			
			
			
			// With deep 0, links are fetched and reported inline on this thread instead of being
			// queued.
			if(deep ==0){
				try {
					request.parse();
					callBack.onSuccess(request);
				} catch (Exception e) {
					request.error(e);
					callBack.onError(request,e);
				}
				continue;
			}
			
			// This is break, not continue: the first link deeper than deep stops the rest of the
			// list.
			if(request.getLevel() > deep){
				break;
			}
			
			
			try {
				WebCrawlerThread crawlerThread = new WebCrawlerThread(request, deep, callBack);
				crawlerThread.setGroup(this.getGroup());
				ThreadQueue.execute(crawlerThread);
			} catch (Exception e) {
				this.error();
				e.printStackTrace();
			}
			
			
				
			
		}
		this.success();
	}
	
	
	@Override
	public int hashCode() {
		return httpRequest.getUrl().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Threads are equal when they fetch the same URL.
		if(obj instanceof WebCrawlerThread && httpRequest.getUrl().equals(((WebCrawlerThread)obj).httpRequest.getUrl())){
			return true;
		}else{
			return false;
		}
		
	}
}
