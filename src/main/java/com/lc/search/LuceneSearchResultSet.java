/*
 * Carries one page of search results plus its paging metadata, filled through setters by
 * LuceneSearch. Each nested Result builds an HTML snippet when it is constructed. The snippet is a
 * window of the stored content around the first keyword, HTML-escaped. Every keyword occurrence in
 * it is wrapped in a template read from the keyword_html property. The template's ${keyword}
 * placeholder receives the escaped term.
 */
package com.lc.search;

import com.lc.crawler.WebInfo;
import com.zh.base.utils.PropertiesUtil;

import java.util.Date;
import java.util.List;

/**
 * 检索结果集
 */
public class LuceneSearchResultSet {
	private int total;
	private String keyWord;
	private int startWith;
	private int pageSize;
	private List<Result>results;
	private long useTime;
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getStartWith() {
		return startWith;
	}

	public void setStartWith(int startWith) {
		this.startWith = startWith;
	}

	public List<Result> getResults() {
		return results;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}
	/**
	 * Prints metadata only; the results list is left out.
	 */
	public String toString(){
		StringBuilder builder=new StringBuilder();
		builder.append("keyWord:"+this.keyWord);
		builder.append(",total:"+this.total);
		builder.append(",startWith:"+this.startWith);
		builder.append(",pageSize:"+this.pageSize);
		builder.append(",useTime:"+this.useTime+"ms");
		return builder.toString();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}



	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}



	/**
	 *检索记录
	 */
	public static class Result{
		private String contents;
		private WebInfo webInfo;
		private String content_html;
		private Date loadDate;
		/**
		 * Snippet errors, such as null contents, are printed and leave content_html null instead
		 * of failing the search.
		 */
		public Result(String contents,String keyWord){
			this.contents=contents;
			try {
				this.initHtml(keyWord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public WebInfo getWebInfo() {
			return webInfo;
		}

		public void setWebInfo(WebInfo webInfo) {
			this.webInfo = webInfo;
		}
		public void initHtml(String keyWord)throws Exception{
			String html=this.contents;
			String []keyWords=keyWord.split("[ ]");
			// Only the first keyword positions the window; later keywords are highlighted only if
			// they fall inside it.
			int  indexOf=html.indexOf(keyWords[0]);
			int start=0;
			int end=html.length();
			// indexOf>0 sends both "not found" (-1) and a match at position 0 to the else branch,
			// which keeps the first 256 chars. A match at 100 in 1000-char text keeps [80,356),
			// and a match at 10 keeps [0,266).
			if(indexOf>0){
				if(indexOf-20>0){
					start=indexOf-20;
				}
				if(html.length()>indexOf+256){
					end=indexOf+256;
				}
				html=html.substring(start, end);
			}else{
				if(html.length()>256){
					end=256;
				}
				html=html.substring(0,end);
			}
			// The template is inserted raw, while the keyword placed in it is escaped first.
			String pro=PropertiesUtil.getProperty("keyword_html", "<lable class=\"keyword\">${keyword}</lable>");
			StringBuilder out=new StringBuilder(html.length());
			int i=0;
			// Scans left to right, and at each position the first keyword in keyWords order that
			// starts there wins. Matched text is consumed whole, so overlapping occurrences are
			// not both wrapped.
			while(i<html.length()){
				String match=null;
				for(String kw:keyWords){
					// The length check skips the empty tokens that split produces from consecutive
					// spaces.
					if(kw.length()>0&&html.startsWith(kw, i)){
						match=kw;
						break;
					}
				}
				if(match!=null){
					StringBuilder kwHtml=new StringBuilder();
					appendEscaped(kwHtml, match);
					out.append(pro.replace("${keyword}", kwHtml.toString()));
					i+=match.length();
				}else{
					// Characters outside matches are escaped one at a time, so markup in the
					// content shows as text: "a<b" becomes "a&lt;b".
					appendEscaped(out, String.valueOf(html.charAt(i)));
					i++;
				}
			}
			
			this.content_html=out.toString();
		}

		/**
		 * Escapes the five characters that are special in HTML text and attributes, and copies all
		 * others unchanged.
		 */
		private static void appendEscaped(StringBuilder b, String s){
			for(int i=0;i<s.length();i++){
				char c=s.charAt(i);
				switch(c){
					case '<': b.append("&lt;"); break;
					case '>': b.append("&gt;"); break;
					case '&': b.append("&amp;"); break;
					case '"': b.append("&quot;"); break;
					case '\'': b.append("&#39;"); break;
					default: b.append(c);
				}
			}
		}

		public String getContents() {
			return contents;
		}

		public void setContents(String contents) {
			this.contents = contents;
		}

		public String getContent_html() {
			return content_html;
		}

		public void setContent_html(String contentHtml) {
			content_html = contentHtml;
		}

		public Date getLoadDate() {
			return loadDate;
		}

		public void setLoadDate(Date loadDate) {
			this.loadDate = loadDate;
		}
		
	}
}
