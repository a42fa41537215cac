package com.lc.crawler;

import static org.junit.Assert.*;

import com.file.util.FileUtil;
import com.lc.LocalSite;
import com.lc.crawler.config.LuceneCrawlerConfig;
import com.lc.httpRequest.HttpRequest;
import com.lc.httpRequest.HttpRequestCallBack;
import com.thread.queue.ThreadQueue;
import com.velvaria.db.core.LuceneData;
import com.velvaria.db.core.LuceneDb;
import com.velvaria.db.core.LuceneDbBuilder;
import com.velvaria.db.core.LuceneSearchRes;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class WebCrawlerTest {
	/**
	 * Callbacks add from crawler threads while the test thread reads, so a copy-on-write list is
	 * used.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();

	/**
	 * Polls every 200 ms for at most seconds * 5 rounds, then checks once more; waitFor(60, ...)
	 * waits about 60 s at most.
	 */
	static boolean waitFor(int seconds, BooleanSupplier c) throws Exception {
		for (int i = 0; i < seconds * 5 && !c.getAsBoolean(); i++)
			Thread.sleep(200);
		return c.getAsBoolean();
	}

	/**
	 * Only onStart and onOver are recorded; the other hooks do nothing.
	 */
	LuceneCrawlerConfig.CallBack callBack() {
		return new LuceneCrawlerConfig.CallBack() {
			public void onStart(String group) {
				events.add("start " + group);
			}
			public void onOver() {
				events.add("over");
			}
			public void onOverOne() {
			}
			public void onShutdown() {
			}
			public void onLoadUrlOver() {
			}
			public void onErr() {
			}
		};
	}

	HttpRequest start(LocalSite site) {
		HttpRequest r = new HttpRequest(site.url("/index.html"));
		// Content is taken from the element with id main or class content, and the start path set
		// here is read back from the saved info.
		r.setContent_role(new String[] { "id=main", "class=content" });
		r.setStartPath(r.getUrl());
		return r;
	}

	@Test
	public void crawlToFilesAndDbThenRecrawlByModel() throws Exception {
		LocalSite site = new LocalSite();
		// b.html now links to c.html, which links to d.html; neither c nor d holds the filter
		// word, and d is beyond depth 2.
		site.put("/b.html", "电脑", "<div class='content'>白色笔记本电脑 产品名称</div><a href='c.html'>C</a>");
		site.put("/c.html", "C", "<a href='d.html'>D</a>");
		site.put("/d.html", "D", "too deep");
		String dir = LuceneCrawlerConfig.DOC_PATH + "/127.0.0.1/";
		// The store is created and indexed before crawling so the crawled pages can be queried.
		LuceneDbBuilder.createDB("127.0.0.1", "target/test-work/lucene/db");
		LuceneDb db = LuceneDbBuilder.getDB("127.0.0.1");
		WebCrawler.engine.create(Arrays.asList(new LuceneData[] { new LuceneData() }), db);
		WebCrawler.engine.buildIndex(db);

		// Depth 2, skip model, the recording callback, and filter word 产品名称; the returned group
		// name is the one reported to onStart.
		String group = WebCrawler.crawler2File(start(site), 2, null, WebCrawler.SEARCH_MODEL_SKIP, 1, callBack(), "产品名称");
		assertEquals("start " + group, events.get(0));
		String a = dir + site.url("/a.html").hashCode(), b = dir + site.url("/b.html").hashCode();
		// only the pages whose content holds the filter word are saved and stored
		assertTrue(waitFor(60, () -> events.contains("over")));
		// Only a.html and b.html are stored, since index, c and d lack the filter word.
		assertEquals(2, select(db, "url", "127.0.0.1").getTotal());
		for (String p : new String[] { "/a.html", "/b.html" })
			assertTrue(p, new File(dir + "info/" + site.url(p).hashCode() + ".info").exists());
		for (String p : new String[] { "/index.html", "/c.html", "/d.html" })
			assertFalse(p, new File(dir + site.url(p).hashCode() + ".html").exists() || new File(dir + "info/" + site.url(p).hashCode() + ".info").exists());
		WebInfo info = WebInfo.readByHtmlPath(a + ".html");
		assertEquals("红色苹果手机 产品名称", info.getContent());
		assertEquals("产品名称", info.getKeyword());
		assertEquals(site.url("/index.html"), info.getStartPath());
		List<Map<String, Object>> rows = select(db, "content_clean", "苹果").getRes();
		assertEquals(1, rows.size());
		assertEquals(site.url("/a.html"), rows.get(0).get("url"));

		// second crawl of the same pages, a.html changed meanwhile
		site.put("/a.html", "苹果", "<div id='main'>红色苹果手机 新款 产品名称</div><a href='b.html'>B</a>");
		// A replace crawl is followed by a save crawl, which the test expects to leave history
		// entries for both pages.
		WebCrawler.crawler2File(start(site), 2, null, WebCrawler.SEARCH_MODEL_REPLACE, 1, null, "产品名称");
		WebCrawler.crawler2File(start(site), 2, null, WebCrawler.SEARCH_MODEL_SAVE, 1, null, "产品名称");
		// Waits until both pages have history and a.html has been rewritten with the new text 新款.
		assertTrue(waitFor(30, () -> history(a).size() > 0 && history(b).size() > 0
				&& new File(a + ".html").length() > 0 && read(a + ".html").contains("新款")));
		// a.html changed between crawls, so its history entry is not identical while b.html's is,
		// and the history file holds the new content.
		assertFalse(history(a).get(0).isIdentical());
		assertTrue(history(b).get(0).isIdentical());
		assertTrue(read(history(a).get(0).getPath()).contains("新款"));
		site.stop();
	}

	@Test
	public void leftoverFilesAreReadInTheGroupsReaderGroup() throws Exception {
		LocalSite site = new LocalSite();
		// A serialized URL in url_queue_path/group/ stands for a queue file left from an earlier
		// run; WebReader.read for that group is expected to pick it up.
		URL url = new URL();
		url.setUrl(site.url("/a.html"));
		url.setSearchNumber(1);
		String group = "group_leftover";
		FileUtil.writhObj2File(url, WebReader.url_queue_path + group + "/a.data");
		// The callback is registered under group + ".webReader", and the test expects its onStart
		// to fire with that name.
		ThreadQueue.callBack(group + ".webReader", callBack());
		final List<String> read = new CopyOnWriteArrayList<>();
		// The read runs on its own thread so the test can poll for the fetched URL without
		// blocking.
		new Thread(() -> WebReader.read(new HttpRequestCallBack() {
			public void onSuccess(HttpRequest r) {
				read.add(r.getUrl());
			}
			public void onError(HttpRequest r, Throwable e) {
			}
			public void onNotFirst(HttpRequest r, URL u) {
			}
			public void onLoadUrlOver() {
			}
		}, group)).start();
		assertTrue(waitFor(10, () -> read.size() == 1));
		assertTrue(events.contains("start " + group + ".webReader"));
		site.stop();
	}

	@Test
	public void threadsForDifferentUrlsWithEqualHashesDiffer() {
		// "Aa" and "BB" have the same String hash
		WebCrawlerThread t = new WebCrawlerThread(new HttpRequest("http://127.0.0.1/Aa"), 1, null);
		assertFalse(t.equals(new WebCrawlerThread(new HttpRequest("http://127.0.0.1/BB"), 1, null)));
		assertFalse(t.equals(null));
		// Equality follows the full URL, not its hash: equal strings are equal, and null is never
		// equal.
		assertTrue(t.equals(new WebCrawlerThread(new HttpRequest("http://127.0.0.1/Aa"), 1, null)));
		assertFalse(new URLWriteThread("http://127.0.0.1/Aa", 1, 1, 0).equals(new URLWriteThread("http://127.0.0.1/BB", 1, 1, 0)));
	}

	/**
	 * Swallows errors and returns an empty result, so polling lambdas can call it before the store
	 * is ready.
	 */
	static LuceneSearchRes select(LuceneDb db, String key, String value) {
		Map<String, Object> c = new HashMap<>();
		c.put(key, value);
		try {
			return WebCrawler.engine.select(db, c);
		} catch (Exception e) {
			return new LuceneSearchRes();
		}
	}

	/**
	 * Gives an empty list while the info file is not yet readable, so waitFor keeps polling
	 * instead of failing.
	 */
	static List<SearchHistory> history(String html) {
		try {
			return WebInfo.readByHtmlPath(html + ".html").getHistoryInfoPath();
		} catch (Exception e) {
			return Arrays.asList();
		}
	}

	/**
	 * Gives "" when the file cannot be read yet.
	 */
	static String read(String path) {
		try {
			return FileUtil.readFile2String(path);
		} catch (Exception e) {
			return "";
		}
	}
}
