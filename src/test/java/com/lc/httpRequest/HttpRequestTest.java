/*
 * Tests HttpRequest against a LocalSite started once for the class and stopped after it. It checks
 * title and charset detection, link extraction with levels, same-host filtering, link finding
 * through JavaScript, content roles with filter words, and the callbacks from
 * HttpRequestUtil.grabUrl.
 */
package com.lc.httpRequest;

import static org.junit.Assert.*;

import com.lc.LocalSite;
import com.lc.crawler.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestTest {
	static LocalSite site;

	@BeforeClass
	public static void start() throws Exception {
		site = new LocalSite();
		// Stored raw through pages because put always encodes UTF-8; this page declares gbk only
		// in its http-equiv meta, and its bytes are really gbk.
		site.pages.put("/gbk.html", "<html><head><meta http-equiv='Content-Type' content='text/html; charset=gbk'><title>中文</title></head><body><a href='a.html'>A</a></body></html>".getBytes("gbk"));
		// The link exists only once the script runs, so it shows only when JavaScript is enabled.
		site.put("/js.html", "js", "<div id='main'></div><script>document.getElementById('main').innerHTML=\"<a href='/a.html'>js</a>\";</script>");
	}

	@AfterClass
	public static void stop() {
		site.stop();
	}

	/**
	 * Lists each link's URL and level, sorted so the map's order does not matter.
	 */
	static String urls(HttpRequest r) {
		List<String> l = new ArrayList<>();
		for (HttpRequest h : r.getLinks().values())
			l.add(h.getUrl() + " " + h.getLevel());
		Collections.sort(l);
		return l.toString();
	}

	@Test
	public void parseKeepsAbsoluteSameHostLinks() throws Exception {
		HttpRequest r = new HttpRequest(site.url("/index.html"));
		// Links get the request's level plus one; with no level set, as for gbk, links come out at
		// level 1.
		r.setLevel(1);
		r.parse();
		assertEquals("首页", r.getTitle());
		assertEquals("utf-8", r.getCharset());
		// toString gives "(level)  title", a newline, then the URL.
		assertEquals("(1)  首页\n" + site.url("/index.html"), r.toString());
		// root-relative link keeps the port; getUrl drops the fragment and the doubled slash
		assertEquals("[" + site.url("/a.html") + " 2, " + site.url("/b.html") + " 2]", urls(r));

		HttpRequest all = new HttpRequest(site.url("/index.html"));
		all.setCrossDomain(true);
		all.parse();
		// By default, links to other hosts and the javascript: link are dropped;
		// setCrossDomain(true) keeps the other host.
		assertTrue(urls(all).contains("http://example.invalid/x.html"));

		HttpRequest gbk = new HttpRequest(site.url("/gbk.html"));
		gbk.parse();
		assertEquals("gbk", gbk.getCharset());
		assertEquals("中文", gbk.getTitle());
		assertEquals("[" + site.url("/a.html") + " 1]", urls(gbk));
	}

	@Test
	public void javaScriptPathSeesScriptedLinks() throws Exception {
		HttpRequest plain = new HttpRequest(site.url("/js.html"));
		plain.parse();
		assertEquals("[]", urls(plain));
		// The second constructor argument turns on JavaScript.
		HttpRequest js = new HttpRequest(site.url("/js.html"), true);
		js.parse();
		assertEquals("[" + site.url("/a.html") + " 1]", urls(js));
	}

	@Test
	public void contentRolesAndFilters() throws Exception {
		HttpRequest r = new HttpRequest(site.url("/a.html"));
		r.parse();
		// With no roles and no filter words the page passes.
		assertTrue(r.initContentAndValid());
		// A role without "=" is tolerated, since the next check still passes through id=main.
		r.setContent_role(new String[] { "id=main", "class=content", "bad" });
		assertTrue(r.initContentAndValid("苹果", "产品名称"));
		assertEquals("红色苹果手机 产品名称", r.getContent_clear());
		// Every filter word must occur in the content, in any order: a missing word fails whether
		// it is first or last.
		assertFalse(r.initContentAndValid("没有", "苹果"));
		assertFalse(r.initContentAndValid("苹果", "没有"));
		// After setting the role text to 电脑, the 苹果 filter fails; a roles list with only
		// class=content, which a.html lacks, fails too, and still fails with
		// setBreakOnNotFoundContent(false).
		r.setContent_role_text("电脑");
		assertFalse(r.initContentAndValid("苹果"));
		r.setContent_role(new String[] { "class=content" });
		assertFalse(r.initContentAndValid("苹果"));
		r.setBreakOnNotFoundContent(false);
		assertFalse(r.initContentAndValid("苹果"));
	}

	@Test
	public void grabUrlReportsToCallBack() throws Exception {
		final List<String> calls = new ArrayList<>();
		HttpRequestCallBack cb = new HttpRequestCallBack() {
			public void onSuccess(HttpRequest r) {
				calls.add("ok " + r.getTitle() + " " + r.getRequestStatus());
			}
			public void onError(HttpRequest r, Throwable e) {
				calls.add("error " + (r.getRequestMessage() != null));
			}
			public void onNotFirst(HttpRequest r, URL url) {
			}
			public void onLoadUrlOver() {
			}
		};
		HttpRequest ok = new HttpRequest(site.url("/b.html"));
		// With depth 1 the page is fetched and reported, but its links stay null.
		HttpRequestUtil.grabUrl(ok, 1, cb);
		assertNull(ok.getLinks());
		// A 404 fails even with JavaScript on, and port 1 refuses the connection; both errors must
		// carry a request message.
		HttpRequestUtil.grabUrl(new HttpRequest(site.url("/missing.html"), true), 1, cb);
		// a page that can't be fetched without JavaScript either
		HttpRequestUtil.grabUrl(new HttpRequest("http://127.0.0.1:1/dead.html"), 1, cb);
		// Calls arrive in request order, so grabUrl reports before it returns.
		assertEquals("[ok 电脑 200, error true, error true]", calls.toString());
	}
}
