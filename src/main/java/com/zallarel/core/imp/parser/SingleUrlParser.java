/*
 * Rewrites links in a jsoup Document to absolute URLs. It reparses the document's HTML with the
 * site's base path as base URI and resolves href or src on anchors, scripts, images, iframes and
 * CSS links. It then copies the rewritten root element's contents back into the original document.
 */
package com.zallarel.core.imp.parser;

import com.zallarel.core.WebSite;
import com.zallarel.core.parser.url.UrlParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * @描述: 网址解析类
 */
public class SingleUrlParser implements UrlParser{

	@Override
	public void parseAbsUrl(Document doc, WebSite webSite) {
		Document tmp = Jsoup.parse(doc.html(), webSite.getBasePath());
		parseAbsByTag(tmp,"a","href");
		parseAbsByTag(tmp,"script","src");
		parseAbsByTag(tmp,"img","src");
		parseAbsByTag(tmp,"iframe","src");
		parseAbsByTag(tmp,"link[type=text/css]","href");
		// The original document is changed in place through its first child, the html root, so
		// callers keep their reference. Elements they selected from it earlier belong to the
		// replaced content.
		doc.child(0).html(tmp.child(0).html());
	}
	
	public void parseAbsByTag(Document doc,String tag,String attr){
		Elements elements = doc.select(tag);
		for (Element element : elements) {
			// absUrl returns an empty string when the attribute is missing or cannot be resolved,
			// so such attributes end up empty.
			element.attr(attr, initUrl(element.absUrl(attr)));
		}
	}
	
	/**
	 * 可重写此方法对url进行过滤
	 * @param absUrl
	 * @return
	 */
	public String initUrl(String absUrl){
		return absUrl;
	}
	
	public static void main(String[] args) throws Exception {
		Document document = new SingleContentParser().parseFromUrl("http://blog.example/article/details/17100877");
		SingleUrlParser parser = new SingleUrlParser();
		parser.parseAbsUrl(document, new WebSite("http://aa"));
		Elements elements = document.select("a");
		for (Element element : elements) {
			System.out.println(element.attr("href"));
		}
	}

}
