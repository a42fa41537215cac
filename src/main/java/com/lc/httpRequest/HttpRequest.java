/*
 * Fetches one web page and answers questions about it. parse gets the HTML either over plain HTTP
 * through HttpRequestUtil.getUrl, retrying on failure, or through a headless HtmlUnit browser that
 * runs scripts. It then reads the charset from meta tags, rewrites img, link, script and anchor
 * URLs to absolute form, and optionally turns anchors into child requests one level deeper.
 * initContentAndValid later gathers element HTML picked by content_role rules and checks it
 * against required text and filters. parse must run first, since several readers dereference
 * document without a null check.
 */
package com.lc.httpRequest;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import cn.galronia.json.util.HTMLUtil;
import com.zh.base.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 模拟浏览器请求
 */
public class HttpRequest implements Serializable {

	private static final long serialVersionUID = -4425635274446456990L;
	public static final int STAUTS_SUCCESS = 200;
	public static final int STAUTS_TIME_OUT = -100;
	public static final int STATUS_404 = 404;
	public static final int STATUS_500 = 500;
	private String startPath;
	/**
	 * Each content_role entry has the form key=value with key id, class or name, for example
	 * id=main; initContentAndValid turns each entry into an initContent call.
	 */
	private String content_role[], content_role_value, content_role_text;
	private boolean breakOnNotFoundContent = true;
	private String url;
	private String html;
	/**
	 * Replaced by parse from the page's meta tags, and used by getAbsUri to encode rewritten URLs.
	 */
	private String charset = "utf-8";
	private boolean executeJs;
	/**
	 * Transient, so after deserialization it is null until parse runs again; the readers that
	 * check for null then return empty strings.
	 */
	private transient Document document;
	private String title;
	private boolean crossDomain;
	/**
	 * Keyed by the href as found after rewriting, so an href repeated on a page keeps only its
	 * last child request.
	 */
	private Map<String, HttpRequest> links = new HashMap<String, HttpRequest>();
	private int requestStatus;
	private int level;
	private String requestMessage;
	private String content, content_clear;

	public HttpRequest() {
	}

	public HttpRequest(String url) {
		this.url = url;
	}

	public HttpRequest(String url, boolean executeJS) {
		this.url = url;
		this.executeJs = executeJS;
	}

	/**
	 * Runs after initDocument in parse, so hrefs read here are already absolute and the host
	 * comparison sees real hosts; the title is also set only here, so it stays null after
	 * parse(false).
	 */
	private void initLinks() {
		if (document == null)
			return;
		Elements es = document.getElementsByTag("a");
		setTitle(document.getElementsByTag("title").html());
		for (Element element : es) {
			String href = element.attr("href");
			HttpRequest link = new HttpRequest(href, executeJs);
			link.setCrossDomain(crossDomain);
			link.setLevel(getLevel() + 1);
			if (link.getHost().equals(getHost())) {
				links.put(href, link);
			} else if (crossDomain) {
				links.put(href, link);
			}
		}
	}

	private int errorNumber = 0;

	/**
	 * A fetch failure without JavaScript is retried by recursion until errorNumber reaches 3, then
	 * thrown to the caller; errorNumber is never reset, so later parses on this object get fewer
	 * retries.
	 */
	public void parse(boolean initLink) throws Exception {
		if (!executeJs) {
			try {
				document = HttpRequestUtil.getUrl(getUrl());
			} catch (Exception e) {
				errorNumber++;
				if (errorNumber < 3) {
					parse(initLink);
				} else {
					throw e;
				}
			}
		} else {
			// The browser path has no retry; try-with-resources closes the client, script errors
			// are ignored, and the rendered DOM is serialized with asXml and parsed again by
			// jsoup.
			try (WebClient wc = new WebClient(BrowserVersion.CHROME)) {
				wc.getOptions().setJavaScriptEnabled(true);
				wc.getOptions().setCssEnabled(false);
				wc.getOptions().setThrowExceptionOnScriptError(false);
				wc.getOptions().setTimeout(100000);
				wc.getOptions().setDoNotTrackEnabled(false);
				HtmlPage page = wc.getPage(url);
				document = Jsoup.parse(page.asXml());
			}
		}
		// 从meta中读取字符集
		String v = getAttributeValue("http-equiv", "Content-Type", "content");
		if (v == null || "".equals(v)) {
			// With no header-style meta, the first element carrying a charset attribute supplies
			// the value, or an empty string when none does, and that replaces the utf-8 default.
			setCharset(getMetaValue("charset"));
		} else {
			String[] es = v.split(";");
			if (es.length == 2) {
				String charset = es[1];
				String[] cs = charset.split("=");
				if (cs.length == 2) {
					setCharset(cs[1].trim());
				}
			}
		}
		initDocument();
		if (initLink)
			initLinks();
	}

	/**
	 * 获取相对路径的绝对路径
	 * 
	 * @param uri
	 * @return
	 */
	public String getAbsUri(String uri) {
		// Anything containing javascript anywhere is returned untouched; absolute http and https
		// URIs are kept, a leading slash is joined to the root path and anything else to the
		// page's directory. The result is URL-encoded with the page charset, and if encoding
		// throws, the unencoded string is returned.
		String url = uri;

		if (url.contains("javascript")) {
			return url;
		}

		if (url.startsWith("http:") || url.startsWith("https:")) {
		} else if (url.startsWith("/")) {
			url = getRootPath() + uri;
		} else {
			url = getAppPath() + "/" + uri;
		}
		try {
			return StringUtil.urlEncoder(url, getCharset());
		} catch (Exception e) {
		}
		return url;
	}

	public String getRootPath() {
		String path = document.baseUri();
		if (StringUtil.isNullOrEmpty(path)) {
			path = getUrl();
		}
		String t = path.substring(0, path.indexOf("://") + 3);
		return t + path.substring(t.length()).split("/")[0] + "/";
	}

	public String getAppPath() {
		String path = document.baseUri();
		if (StringUtil.isNullOrEmpty(path)) {
			path = getUrl();
		}
		return path.substring(0, path.lastIndexOf("/")) + "/";
	}

	/**
	 * jsoup returns an empty string for a missing attribute, so tags without src or href are
	 * skipped and left unchanged.
	 */
	private void initDocument() {
		if (getDocument() == null) {
			return;
		}
		// 处理图片
		Elements es = null;
		es = getDocument().getElementsByTag("img");
		for (Element element : es) {
			String url = element.attr("src");
			if (url == null || "".equals(url)) {
				continue;
			}
			url = getAbsUri(url);
			element.attr("src", url);
		}
		// 处理link
		es = getDocument().getElementsByTag("link");
		for (Element element : es) {
			String url = element.attr("href");
			if (url == null || "".equals(url)) {
				continue;
			}
			url = getAbsUri(url);
			element.attr("href", url);
		}
		// 处理script
		es = getDocument().getElementsByTag("script");
		for (Element element : es) {
			String url = element.attr("src");
			if (url == null || "".equals(url)) {
				continue;
			}
			url = getAbsUri(url);
			element.attr("src", url);
		}

		// 匹配a
		es = getDocument().getElementsByTag("a");
		for (Element element : es) {
			String url = element.attr("href");
			if (url == null || "".equals(url)) {
				continue;
			}
			
			url = getAbsUri(url);
			element.attr("href", url);
		}
	}

	public void parse() throws Exception {
		parse(true);
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取body
	 * 
	 * @return
	 */
	public String getContentInBody() {
		return HTMLUtil.html2Text(document.getElementsByTag("body").html());
	}

	public String getContentInId(String id) {
		return HTMLUtil.html2Text(document.getElementById(id).html());
	}

	public String getContentByTagName(String tag) {
		return HTMLUtil.html2Text(document.getElementsByTag(tag).html());
	}

	public String getUrl() {
		if (url.contains("#")) {
			url = url.substring(0, url.indexOf("#"));
		}
		if (url.startsWith("http://")) {
			String tmp = url.substring("http://".length(), url.length());
			tmp = tmp.replace("//", "/");
			url = "http://" + tmp;
		}
		return url.replace("\n", "").replace("\\\\", "\\");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public Map<String, HttpRequest> getLinks() {
		return links;
	}

	public void setLinks(Map<String, HttpRequest> links) {
		this.links = links;
	}

	public boolean isExecuteJs() {
		return executeJs;
	}

	public void setExecuteJs(boolean executeJs) {
		this.executeJs = executeJs;
	}

	public String getHost() {
		String url = getUrl();
		Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
		Matcher m = p.matcher(url);
		if (m.find()) {
			return m.group();
		}
		return url;
	}

	public boolean isCrossDomain() {
		return crossDomain;
	}

	public void setCrossDomain(boolean crossDomain) {
		this.crossDomain = crossDomain;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getRequestMessage() {
		return requestMessage;
	}

	public void setRequestMessage(String requestMessage) {
		this.requestMessage = requestMessage;
	}

	/**
	 * Only messages containing time out change the status; other errors keep whatever status was
	 * set before, while the message is always copied.
	 */
	public void error(Throwable e) {
		if (e != null && e.getMessage() != null) {
			if (e.getMessage().contains("time out")) {
				setRequestStatus(STAUTS_TIME_OUT);
			}
		}
		setRequestMessage(e.getMessage());
	}

	@Override
	public String toString() {
		return "(" + getLevel() + ")  " + (getTitle() == null ? "" : (getTitle() + "\n" + getUrl()));
	}

	public String getCleanContent() {
		// Double spaces and newlines are stripped from the page text, which is then prefixed by
		// the description and keywords meta contents and the title, joined by two spaces; a null
		// title appears as the text null.
		String content = HTMLUtil.html2Text(document.html()).replace("  ", "").replace("\n", "");
		String description = getAttributeValue("name", "description", "content");
		String keywords = getAttributeValue("name", "keywords", "content");
		content = description + "  " + keywords + "  " + getTitle() + "  " + content;
		return content;
	}

	/**
	 * Returns the attr value of the first element whose key attribute equals value, or an empty
	 * string when there is no document or no match.
	 */
	public String getAttributeValue(String key, String value, String attr) {
		if (document == null) {
			return "";
		}
		Elements elements = document.getElementsByAttributeValue(key, value);
		if (elements.size() > 0) {
			Element element = elements.get(0);
			return element.attr(attr);
		}
		return "";
	}

	/**
	 * Looks at any element carrying the attribute, not only meta tags, and returns the first one's
	 * value.
	 */
	public String getMetaValue(String key) {
		if (document == null) {
			return "";
		}
		Elements elements = document.getElementsByAttribute(key);
		if (elements.size() > 0) {
			Element element = elements.get(0);
			return element.attr(key);
		}
		return "";
	}

	public String[] getContent_role() {
		return content_role;
	}

	public void setContent_role(String[] contentRole) {
		content_role = contentRole;
	}

	public String getContent_role_value() {
		return content_role_value;
	}

	public void setContent_role_value(String contentRoleValue) {
		content_role_value = contentRoleValue;
	}

	public String getContent_role_text() {
		return content_role_text;
	}

	public void setContent_role_text(String contentRoleText) {
		content_role_text = contentRoleText;
	}

	public boolean isBreakOnNotFoundContent() {
		return breakOnNotFoundContent;
	}

	public void setBreakOnNotFoundContent(boolean breakOnNotFoundContent) {
		this.breakOnNotFoundContent = breakOnNotFoundContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_clear() {
		return HTMLUtil.html2Text(getContent());
	}

	public String getStartPath() {
		return startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}
	/**
	 * 获取页面元素内容
	 * @param key 查找方式(id/class/name)
	 * @param value 查找的值
	 * @return
	 */
	public String initContent(String key, String value) {
		if (document == null)
			return "";
		// An unknown key yields an empty string; class and name collect the inner HTML of every
		// matching element.
		StringBuffer buffer = new StringBuffer();
		// 根据id查找
		if ("id".equals(key)) {
			Element element = document.getElementById(value);
			if (element != null)
				buffer.append(element.html());
		} else if ("class".equals(key)) {
			// 根据class查找
			Elements elements = document.getElementsByClass(value);
			if (elements != null)
				buffer.append(elements.html());
		} else if ("name".equals(key)) {
			Elements elements = document.getElementsByAttributeValue(key, value);
			if (elements != null)
				buffer.append(elements.html());
		}
		return buffer.toString();
	}

	/**
	 * With no filters it returns true at once and leaves content unchanged. Otherwise content is
	 * rebuilt from every rule, entries that do not split into exactly two parts are skipped, and
	 * the page fails when content is empty with breakOnNotFoundContent set, or when it lacks
	 * content_role_text. content_role must be non-null here.
	 */
	public boolean initContentAndValid(String... filters) {
		if (filters == null || filters.length == 0)
			return true;
		// 根据content_role初始化content
		StringBuffer buffer = new StringBuffer("");
		for (String role : content_role) {
			String[] role_arr = role.split("[=]");
			if (role_arr.length == 2) {
				String key = role_arr[0];
				String value = role_arr[1];
				buffer.append(initContent(key, value));
			}
		}
		setContent(buffer.toString());
		// find content
		if ("".equals(content) && breakOnNotFoundContent) {
			return false;
		}
		// check must include content
		if (content_role_text != null && !"".equals(content_role_text.trim()) && !content.contains(content_role_text)) {
			return false;
		}

		// check include String
		boolean ok = true;
		if (filters.length == 0 || content == null)
			return ok;
		// Every filter must be found in the content.
		for (String filter : filters) {
			// For filters A and B with content holding only A, ok turns false; the loop does not
			// stop early.
			if (!content.contains(filter))
				ok = false;
		}
		return ok;
	}

	/**
	 * Fetches one page and prints its parsed document.
	 */
	public static void main(String[] args) throws Exception {
		HttpRequest httpRequest = new HttpRequest("http://www.hp1997.com/product-8814");
		httpRequest.parse();
		System.out.println(httpRequest.getDocument());
	}
}
