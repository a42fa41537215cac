/*
 * Writes three crawled pages and one history file under target/test-work, indexes them with
 * LuceneIndex, then checks LuceneSearch hits: the total, the title and URL from the stored page
 * info, a highlighted and escaped snippet, paging, and null for a missing index directory.
 */
package com.lc.search;

import static org.junit.Assert.*;

import com.file.util.FileUtil;
import com.lc.crawler.WebInfo;
import com.lc.search.LuceneSearchResultSet.Result;


import org.junit.Test;

public class LuceneSearchTest {

	/** a crawled page as WebCrawler leaves it: dir/name.html and dir/info/name.info */
	static void page(String dir, String name, String title, String content) throws Exception {
		// Each page needs both its info file, written by info.write(), and the HTML at the local
		// path that the info points to.
		WebInfo info = new WebInfo(title, "http://127.0.0.1/" + name + ".html", "", "utf-8");
		info.setContent(content);
		info.setLocalPath(dir + name + ".html");
		info.write();
		FileUtil.writeString2File("<html>" + content + "</html>", dir + name + ".html", "utf-8");
	}

	@Test
	public void indexCrawledPagesAndSearch() throws Exception {
		String base = "target/test-work/lucene-search/", dir = base + "doc/127.0.0.1/";
		page(dir, "1", "苹果", "红色苹果手机 <新款>  最新上市\n的红色苹果手机");
		page(dir, "2", "华为", "蓝色华为手机");
		page(dir, "3", "电脑", "0123456789012345678901234567890123456789 白色笔记本电脑");
		// The search for 苹果 below still expects one hit, so this file under history must not count
		// as a page.
		FileUtil.writeString2File("苹果", dir + "history/1.html_2", "utf-8");
		LuceneIndex index = new LuceneIndex(base + "index", base + "doc", true);
		index.writeToIndex();
		index.close();

		LuceneSearch search = new LuceneSearch(base + "index");
		LuceneSearchResultSet res = search.search("苹果");
		assertEquals(1, res.getTotal());
		Result r = res.getResults().get(0);
		assertEquals("苹果", r.getWebInfo().getTitle());
		assertEquals("http://127.0.0.1/1.html", r.getWebInfo().getUrl());
		// The expected snippet wraps each hit in lable tags, escapes the angle brackets, and drops
		// the double space and the newline.
		assertEquals("红色<lable class=\"keyword\">苹果</lable>手机 &lt;新款&gt;最新上市的红色<lable class=\"keyword\">苹果</lable>手机",
				r.getContent_html());

		// Only one result is asked for, yet the total still counts both pages that hold 手机.
		res = search.search("手机", 1, 1);
		assertEquals(2, res.getTotal());
		assertEquals(1, res.getResults().size());

		// the snippet starts 20 characters before the first hit
		assertEquals("67890123456789 白色笔记本<lable class=\"keyword\">电脑</lable>",
				search.search("电脑").getResults().get(0).getContent_html());
		assertNull(new LuceneSearch(base + "missing").search("苹果"));
	}
}
