/*
 * Records one crawled URL in file-based queues and then crawls on from it. run keys a history
 * record in the temp folder and a queue record in the group folder by the URL's hash. It creates
 * or updates these records according to the search mode. It then calls URLQueue.run on the URL,
 * which submits more threads for the URL's links.
 */
package com.lc.crawler;

import com.file.util.FileUtil;
import com.lc.httpRequest.HttpRequest;
import com.thread.queue.SimpleThread;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 写URL到对应队列，用于爬虫多任务执行
 */
public class URLWriteThread extends SimpleThread {
	private static final long serialVersionUID = 8797139809272590741L;
	private static transient Logger logger = LoggerFactory.getLogger(URLWriteThread.class);
	private String url;
	private int level;
	private int deep;
	private int searchModel;

	public URLWriteThread() {
		super();
	}

	public URLWriteThread(String url, int level, int deep, int searchModel) {
		super();
		this.url = url;
		this.deep = deep;
		this.level = level;
		this.searchModel = searchModel;
	}

	@Override
	public void run() {
		try {
			// The temp path does not include the group, so the temp record is the history shared
			// by all groups. If it exists, the URL was seen before.
			String tmp = URLQueue.urlQueuePath_temp + url.hashCode() + ".tmp";
			String queue = URLQueue.urlQueuePath + this.getGroup() + "/" + url.hashCode() + ".data";
			if (!new File(tmp).exists()) {
				URL newUrl = new URL();
				newUrl.setGroup(this.getGroup());
				newUrl.setLast_group(this.getGroup());
				newUrl.setUrl(this.url);
				// A first sighting starts the count at 1. Each later group that reaches the URL in
				// save or replace mode adds 1, e.g. groups g1 then g2 give 2.
				newUrl.setSearchNumber(1);
				logger.debug(
						new StringBuilder("write URL-QUEUE file:").append(queue).append(",TMP file:").append(tmp).toString());
				FileUtil.writhObj2File(newUrl, queue);
				FileUtil.writhObj2File(newUrl, tmp);// 信息记录写入到temp文件
			} else {
				URL savedUrl = (URL) FileUtil.reateFile2Obj(tmp);

				// Skip mode leaves both records untouched, but the URL is still expanded below.
				if (searchModel == WebCrawler.SEARCH_MODEL_SKIP) {
				} else if (searchModel == WebCrawler.SEARCH_MODEL_SAVE || searchModel == WebCrawler.SEARCH_MODEL_REPLACE) {
					if (!savedUrl.getLast_group().equals(this.getGroup())) {
						savedUrl.setLast_group(this.getGroup());
						savedUrl.setSearchNumber(savedUrl.getSearchNumber() + 1);
						FileUtil.writhObj2File(savedUrl, queue);
						FileUtil.writhObj2File(savedUrl, tmp);// 信息记录写入到temp文件
					} else {
						// 已存在
						logger.debug("file:" + tmp + " exists!");
					}
				}
			}
			HttpRequest request = new HttpRequest(url);
			request.setLevel(level);
			// 递归添加URL进入队列
			URLQueue.run(request, deep, this.getWait(), this.getGroup(), searchModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Threads are equal when they write the same URL.
		if (obj instanceof URLWriteThread && url.equals(((URLWriteThread) obj).url))
			return true;
		else
			return false;
	}
}
