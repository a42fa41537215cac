/*
 * Serves four linked pages from a local HttpServer and crawls them with Zallarel: to depth 1, from
 * a page below the root, and with a stop flag. It then tests the content and URL parsers. The
 * handler records each requested path, and the list is cleared before every test, so tests can
 * assert what was fetched. config builds the same callback each time, logging events into the
 * caller's list and refusing any URL it has already seen.
 */
package com.zallarel.core;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.jsoup.nodes.Document;
import org.junit.*;

import com.file.util.FileUtil;
import com.sun.net.httpserver.HttpServer;
import com.zallarel.core.imp.SingleZallarel;
import com.zallarel.core.parser.content.ContentParser;

/** 站点爬取与解析: 页面由本机 HttpServer 提供 */
public class ZallarelTest {
	/**
	 * Nothing is expected to listen on port 1, so this link produces the error event.
	 */
	static final String DEAD = "http://127.0.0.1:1/dead.html";
	static final Map<String, String> PAGES = new HashMap<String, String>();
	/**
	 * Synchronized because the server's handler threads add to it.
	 */
	static final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void serve() throws Exception {
		PAGES.put("/", "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta name=\"keywords\" content=\"爬虫,测试\"><meta name=\"description\" content=\"本地站点\"><title>首页</title></head>"
				+ "<body><a href=\"a.html\">A</a> <a href=\"/b.html\">B</a> <a href=\"" + DEAD + "\">坏链接</a></body></html>");
		PAGES.put("/a.html", "<html><head><title>A页</title></head><body><a href=\"c.html\">C</a></body></html>");
		PAGES.put("/b.html", "<html><head><title>B页</title></head><body><a href=\"a.html\">A</a></body></html>");
		PAGES.put("/c.html", "<html><head><title>C页</title></head><body>C</body></html>");
		// Port 0 takes a free port; base is built from the real port once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			requested.add(path);
			String page = PAGES.get(path);
			// Unknown paths get a 404 page titled 404, which parseFromUrl is expected to return
			// below.
			byte[] body = (page == null ? "<html><head><title>404</title></head><body>not found</body></html>" : page)
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void clear() {
		requested.clear();
	}

	/** 与 test.Test 相同的配置, 回调记下每个事件; 已见过的链接不再抓取 */
	static ZallarelConfig config(final List<String> events, final boolean stopAfterFirst) {
		final ZallarelConfig config = new ZallarelConfig();
		config.setWebSite(new WebSite(base));
		// Depth 1 covers the start page and the pages it links to.
		config.setDepth(1);
		config.setWaiting_time(50L);
		final Set<String> seen = new HashSet<String>();
		config.setCallBack(new ZallarelCallBack() {
			public void onStart(ZallarelConfig cfg) {
				events.add("start " + cfg.getWebSite().getBasePath());
			}

			public void onOver() {
				events.add("over");
			}

			public void onError(ZallarelJob job, Throwable t) {
				events.add("error " + job.getUrl() + " " + job.getNowDepth());
			}

			public boolean onZallarelBefore(String url) {
				// A repeated URL gives false and is not fetched.
				return seen.add(url);
			}

			public void onComplete(ZallarelRes res) {
				WebSite site = res.getJob().getWebSite();
				events.add("complete " + res.getUrl() + " " + res.getDocument().title() + " " + site.getTitle() + " "
						+ site.getKw() + " " + site.getDescription() + " " + site.getCharset());
				// After each completed page, the stop flag is set to stopAfterFirst.
				config.setStop(stopAfterFirst);
			}
		});
		return config;
	}

	@Test
	public void crawlsSiteToDepthWithWaitAndCallbacks() throws Exception {
		List<String> events = new ArrayList<String>();
		long t0 = System.currentTimeMillis();
		ZallarelFactory.getZallarel().zallarelSite(config(events, false));
		// The test expects a 50 ms wait for each of the four jobs (three pages and the dead link),
		// so at least 200 ms.
		assertTrue(System.currentTimeMillis() - t0 >= 4 * 50);
		// Only the root has meta tags. Each later page shows its own title as the site title, with
		// empty keywords and description and a null charset. The dead link fails at depth 1.
		assertEquals(Arrays.asList("start " + base,
				"complete " + base + " 首页 首页 爬虫,测试 本地站点 utf-8",
				"complete " + base + "a.html A页 A页   null",
				"complete " + base + "b.html B页 B页   null",
				"error " + DEAD + " 1", "over"), events);
		// c.html lies at depth 2; a.html, linked again from b.html, is not fetched twice
		assertEquals(Arrays.asList("/", "/a.html", "/b.html"), requested);
	}

	@Test
	public void pageBelowRootResolvesItsLinksAndKeepsItsOwnSiteData() throws Exception {
		PAGES.put("/d/p.html", "<html><head><title>P</title></head><body><a href=\"q.html\">Q</a></body></html>");
		PAGES.put("/d/q.html", "<title>Q</title>");
		ZallarelConfig config = config(new ArrayList<String>(), false);
		// A job built by hand starts the crawl at d/p.html, so q.html must resolve against /d/.
		ZallarelJob job = new ZallarelJob();
		job.setUrl(base + "d/p.html");
		job.setWebSite(config.getWebSite());
		new SingleZallarel().start(config, job);
		assertEquals(Arrays.asList("/d/p.html", "/d/q.html"), requested);
		// the child page's title does not overwrite the parent's
		assertEquals("P", job.getWebSite().getTitle());
	}

	@Test
	public void stopFlagEndsCrawlButOnOverStillRuns() throws Exception {
		List<String> events = new ArrayList<String>();
		ZallarelFactory.getZallarel().zallarelSite(config(events, true));
		// over is still the last event, even though the flag stopped the crawl.
		assertEquals("over", events.get(events.size() - 1));
		// Only the root was fetched before the stop.
		assertEquals(Arrays.asList("/"), requested);
	}

	@Test
	public void parsesStringFileUrlAndMakesLinksAbsolute() throws Exception {
		ContentParser parser = ZallarelFactory.getContentParser();
		assertEquals("T", parser.parseFromStr("<title>T</title>").title());
		File file = new File("target/test-work/zallarel/a.html");
		FileUtil.writeString2File(PAGES.get("/a.html"), file.getPath(), "UTF-8");
		assertEquals("A页", parser.parseFromFile(file).title());
		assertEquals("首页", parser.parseFromUrl(base).title());
		// jsoup refuses a 404, the HttpClient retry still gives the page
		assertEquals("404", parser.parseFromUrl(base + "missing.html").title());

		Document doc = parser.parseFromStr("<head><title>L</title><link type=\"text/css\" href=\"s.css\"><link href=\"t.css\"></head>"
				+ "<body><a href=\"a.html\">x</a><img src=\"/i.png\"><script src=\"j.js\"></script><iframe src=\"../f.html\"></iframe></body>");
		ZallarelFactory.getUrlParser().parseAbsUrl(doc, new WebSite("http://h.example/d/"));
		assertEquals("http://h.example/d/a.html", doc.select("a").attr("href"));
		// A leading slash resolves from the host root, and ../ below climbs out of d.
		assertEquals("http://h.example/i.png", doc.select("img").attr("src"));
		assertEquals("http://h.example/d/j.js", doc.select("script").attr("src"));
		assertEquals("http://h.example/f.html", doc.select("iframe").attr("src"));
		assertEquals("http://h.example/d/s.css", doc.select("link").get(0).attr("href"));
		// The second link has no type text/css and keeps its relative href.
		assertEquals("t.css", doc.select("link").get(1).attr("href"));
		// the document keeps its head and body
		assertEquals("L", doc.title());
		assertEquals("x", doc.body().text());
	}
}
