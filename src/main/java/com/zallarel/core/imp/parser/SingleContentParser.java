/*
 * Produces jsoup Documents from a string, from a file read into a string, or from a URL. For a URL
 * it first fetches with jsoup, sending fixed user-agent and referer headers. On any failure it
 * fetches the same URL again with Apache HttpClient, using the same headers, and parses the body
 * text.
 */
package com.zallarel.core.imp.parser;

import com.zallarel.core.parser.content.ContentParser;
import com.file.util.FileUtil;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 
 * @描述: 解析类
 */
public class SingleContentParser implements ContentParser{

	/**
	 * 
	 * (non-Javadoc)
	 * @see com.zallarel.core.parser.content.ContentParser#parseFromFile(java.io.File)
	 */
	@Override
	public Document parseFromFile(File file) throws Exception {
		return parseFromStr(FileUtil.readFile2String(file.getAbsolutePath()));
	}

	/**
	 * 
	 * (non-Javadoc)
	 * @see com.zallarel.core.parser.content.ContentParser#parseFromStr(java.lang.String)
	 */
	@Override
	public Document parseFromStr(String html) throws Exception  {
		return Jsoup.parse(html);
	}

	/**
	 * 
	 * (non-Javadoc)
	 * @see com.zallarel.core.parser.content.ContentParser#parseFromUrl(java.lang.String)
	 */
	@Override
	public Document parseFromUrl(String url) throws Exception {
		Document document = null;
		try {
			// jsoup's get() throws on HTTP error statuses and unsupported content types, among
			// other failures, and any of these sends control to the HttpClient path.
			document = Jsoup.connect(url).header("user-agent", "Baiduspider+(+http://www.baidu.com/search/spider.htm)").header("referer", "http://www.baidu.com").get();
		} catch (Exception e) {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("referer", "http://www.baidu.com");
			httpGet.setHeader("user-agent", "Baiduspider+(+http://www.baidu.com/search/spider.htm)");
			// try-with-resources closes the response and then the client. If this second attempt
			// throws, that exception propagates and the first one is lost.
			try (CloseableHttpClient httpclient = HttpClients.createDefault(); CloseableHttpResponse response = httpclient.execute(httpGet)) {
				HttpEntity entity = response.getEntity();
				// EntityUtils.toString takes the charset from the response's Content-Type and
				// falls back to ISO-8859-1 when none is given. The HTML is parsed without a base
				// URI, so relative links stay relative until SingleUrlParser reparses it with one.
				String html = EntityUtils.toString(entity);
				document = Jsoup.parse(html);
			}
		}
		return document;
	}
	
	public static void main(String[] args) throws MalformedURLException, Exception {
		System.out.println(new SingleContentParser().parseFromUrl("http://www.baidu.com"));
	}

}
