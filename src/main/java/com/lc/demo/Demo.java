/*
 * Runs one end-to-end example: it fetches a start page, creates a Lucene database named after that
 * page's host, hands one blank LuceneData to the engine's create, builds the index, runs a select
 * with a condition map and prints the result, then starts a file crawl whose callback times the
 * run and counts finished threads. Each database call looks the database up again by the same host
 * string, so createDB has to come first.
 */
package com.lc.demo;

import com.lc.crawler.WebCrawler;
import com.lc.crawler.config.LuceneCrawlerConfig;
import com.lc.httpRequest.HttpRequest;
import com.velvaria.db.core.LuceneData;
import com.velvaria.db.core.LuceneDbBuilder;
import com.velvaria.db.core.LuceneDbEngine;
import com.velvaria.db.core.LuceneSearchRes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Demo {
	public static LuceneDbEngine engine = LuceneDbBuilder.getEngine();

	public static void main(String[] args) throws Exception {
		String docPath = "D:/test_tmp/docs";
		String indexPath = "D:/test_tmp/index";

		HttpRequest httpRequest = new HttpRequest("http://search.yao1.cn/drug/index.html", false);
		// parse also collects the page's links here, using crossDomain as it stands at this
		// moment, so the setCrossDomain call below only affects link collection done later.
		httpRequest.parse();
		httpRequest.setCrossDomain(false);
		httpRequest.setContent_role(new String[] {});
		httpRequest.setStartPath(httpRequest.getUrl());
		
		//创建数据库
		LuceneDbBuilder.createDB(httpRequest.getHost(), indexPath);
		
		//添加数据
		engine.create(Arrays.asList(new LuceneData[]{new LuceneData()}),  LuceneDbBuilder.getDB(httpRequest.getHost()));
		
		//生成索引
		engine.buildIndex(LuceneDbBuilder.getDB(httpRequest.getHost()));
		
		//检索
		Map<String,Object> condition = new HashMap<>();
		condition.put("content", "药品 中国");
		condition.put("pageSize", 10);
		condition.put("startWith", 20);
		LuceneSearchRes searchRes = engine.select(LuceneDbBuilder.getDB(httpRequest.getHost()), condition);
		System.out.println(searchRes);
		
		
		//爬虫文件
		WebCrawler.crawler2File(httpRequest, 2, docPath, WebCrawler.SEARCH_MODEL_SKIP, 1, new LuceneCrawlerConfig.CallBack() {
			// count is a boxed Long, and count++ puts a new object into the field, so onOverOne
			// locks the callback itself rather than count.
			long startTime=0L;Long count=0l;String group = null;
			@Override
			public void onStart(String group) {
				this.group = group;
				System.out.println("=======开始爬行啦 (group:" + group + ")========");
				startTime = System.currentTimeMillis();
			}
			@Override
			public void onOver() {
				// count is unboxed for the division, so if onOver arrives before any onOverOne the
				// long division by zero throws ArithmeticException.
				long time = System.currentTimeMillis() - startTime;
				System.out.println("=======爬行结束啦,共耗时: " + time + "ms,共执行了" + count + "个线程,平均耗时 " + (time / count) + "ms========");
			}
			@Override
			public void onOverOne() {
				synchronized (this) {
					count++;
				}
			}
			@Override
			public void onLoadUrlOver() {
			}
			@Override
			public void onShutdown() {
			}
			@Override
			public void onErr() {
			}
		},"产品名称");
	}
}
