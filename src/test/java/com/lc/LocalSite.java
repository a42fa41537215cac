/*
 * Runs a small HTTP server on the loopback address that serves pages from the pages map. Tests may
 * add or replace pages while it runs, and the concurrent map lets server threads see those
 * changes. The constructor starts the server and seeds three linked pages, url builds full
 * addresses from the bound port, and stop shuts the server down.
 */
package com.lc;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A few linked pages served on 127.0.0.1 for the crawler tests; unknown paths give 404.
 */
public class LocalSite {
	public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
	private final HttpServer server;

	public LocalSite() throws Exception {
		// Port 0 lets the system choose a free port, so several instances can run side by side;
		// url reads the actual port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = pages.get(ex.getRequestURI().getPath());
			ex.getResponseHeaders().set("Content-Type", "text/html");
			// A length of -1 sends a 404 with no body; otherwise the exact page length is
			// declared.
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			try (OutputStream o = ex.getResponseBody()) {
				if (b != null)
					o.write(b);
			}
		});
		server.start();
		// The index links are relative, root-relative with a fragment, to another host, and a
		// javascript: link, so tests can see which of them the parser keeps.
		put("/index.html", "首页", "<a href='a.html'>A</a><a href='/b.html#top'>B</a>"
				+ "<a href='http://example.invalid/x.html'>X</a><a href='javascript:void(0)'>J</a>");
		put("/a.html", "苹果", "<div id='main'>红色苹果手机 产品名称</div><a href='index.html'>home</a><a href='b.html'>B</a>");
		put("/b.html", "电脑", "<div class='content'>白色笔记本电脑 产品名称</div><a href='a.html'>A</a>");
	}

	/**
	 * Wraps the title and body in a full page with a utf-8 meta tag, encodes it as UTF-8, and
	 * replaces any page already at that path.
	 */
	public void put(String path, String title, String body) throws Exception {
		pages.put(path, ("<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + body
				+ "</body></html>").getBytes("utf-8"));
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
