/*
 * Expands one crawled page into queued work. run parses the request and takes its links. For each
 * link it submits a URLWriteThread to ThreadQueue, passing on the depth limit, wait, group and
 * search mode.
 */
package com.lc.crawler;

import com.lc.crawler.config.LuceneCrawlerConfig;
import com.lc.httpRequest.HttpRequest;
import com.thread.queue.ThreadQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * URL 添加队列
 */
public class URLQueue {
	public static final String urlQueuePath = LuceneCrawlerConfig.URL_QUEUE_PATH;
	public static final String urlQueuePath_temp = LuceneCrawlerConfig.HISTORY_TEMP_PATH;

	static {
		// Both folders are created once, at class load, before any thread writes files into them.
		new File(urlQueuePath).mkdirs();
		new File(urlQueuePath_temp).mkdirs();
	}
	private static final long serialVersionUID = 1L;

	public static void run(HttpRequest httpRequest, int deep, int speed, String group, int searchModel) {
		List<HttpRequest> httpRequests = null;
		try {
			httpRequest.parse();
			httpRequests = new ArrayList<HttpRequest>(httpRequest.getLinks().values());
			httpRequest.setRequestStatus(HttpRequest.STAUTS_SUCCESS);
			httpRequest.setRequestMessage("请求成功!");
		} catch (Exception e) {
			httpRequest.error(e);
			httpRequests = new ArrayList<HttpRequest>();
		}
		httpRequest.setLinks(null);
		httpRequest = null;
		for (HttpRequest request : httpRequests) {
			// The loop stops at the first link whose level exceeds deep, rather than skipping only
			// that link. With deep 2, a link at level 3 ends the queuing, and deep 0 queues
			// nothing.
			if (deep == 0 || request.getLevel() > deep)
				break;
			else
				try {
					URLWriteThread thread = new URLWriteThread(request.getUrl(), request.getLevel(), deep, searchModel);
					thread.setGroup(group);
					thread.setWait(speed);
					ThreadQueue.execute(thread);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
}
