/*
 * Runs paged full-text queries against the index built by LuceneIndex. A query string is parsed
 * with the shared analyzer against the contents field. The top startWith+pageSize hits are
 * collected, and only the requested page becomes Result objects, each reloading its WebInfo from
 * the stored infoPath. The parser is static and locked per parse, and the searcher is opened once
 * in init and reused by every search.
 */
package com.lc.search;

import com.file.util.FileUtil;
import com.lc.crawler.WebInfo;
import com.lc.search.LuceneSearchResultSet.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全文检索
 */
public class LuceneSearch {
	/**
	 * 日志
	 */
	private final Logger logger=LoggerFactory.getLogger(getClass());
	
	private IndexSearcher searcher=null;    //查询
	private final static String field="contents"; //查询的字段名称 
	private File indexPath;
	/**
	 * Static and shared by all instances and by analyzerString; QueryParser is not thread-safe, so
	 * each parse holds its lock.
	 */
	private static final QueryParser parser;
	
	static{
		parser=new QueryParser(Version.LUCENE_43, field, Base.analyzer);
	}
	/**
	 * The reader is opened at construction. On failure the trace is printed and searcher stays
	 * null, so every search then returns null.
	 */
	public LuceneSearch(String indexPath) {
		this.indexPath = new File(indexPath);
		init();
	}

	public LuceneSearch() {
		init();
	}
	/**
	 * 初始化
	 */
	public void init() {
		try {
			// A DirectoryReader is a point-in-time view, so documents indexed later are not seen
			// until init runs again.
			IndexReader reader = DirectoryReader.open(FSDirectory.open(this.indexPath));
			this.searcher = new IndexSearcher(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first page of 20 hits.
	 */
	public final LuceneSearchResultSet search(String keyword) {
		return this.search(keyword, 0, 20);
	}
	/**
	 * 查询
	 * @param keyword   查询条件
	 * @param startWith   开始查询位置
	 * @param pageSize   每页数量
	 */
	public final LuceneSearchResultSet search(String keyword, int startWith, int pageSize) {
		try {
			long t=System.currentTimeMillis();
			// The collector must hold every hit up to the end of the page because topDocs slices
			// from the top. For example, startWith 40 and pageSize 20 collects 60 hits and returns
			// hits 41 to 60.
			TopScoreDocCollector limit=TopScoreDocCollector.create(startWith+pageSize, false);
			Query query; //查询条件
			synchronized (parser) {
				query = parser.parse(keyword);
			}
			// Renders the parsed query without the field prefix, giving space-separated analyzer
			// tokens. Result splits these on spaces to pick the terms it highlights.
			String kwds=query.toString(field);
			logger.info(String.format("search keyword:%s limit %s,%s", query.toString(field),startWith,pageSize));
			this.searcher.search(query, limit);
			LuceneSearchResultSet resultSet=new LuceneSearchResultSet();
			TopDocs docs=limit.topDocs(startWith, pageSize);
			resultSet.setStartWith(startWith);
			resultSet.setPageSize(pageSize);
			resultSet.setKeyWord(kwds);
			// totalHits counts every match, not just the returned page.
			resultSet.setTotal(docs.totalHits);
			List<Result> results=new ArrayList<Result>();
			for(ScoreDoc sdoc:docs.scoreDocs){
				Document doc=this.searcher.doc(sdoc.doc);
				String infoPath=doc.get("infoPath");
				WebInfo info=(WebInfo) FileUtil.reateFile2Obj(infoPath);
				Result result=new Result(doc.get(field),kwds);
				result.setWebInfo(info);
				results.add(result);
			}
			resultSet.setResults(results);
			resultSet.setUseTime(System.currentTimeMillis()-t);
			return resultSet;
		} catch (Exception e) {
			logger.error("查询失败:"+keyword, e);
		}
		// Reached on any failure, including query syntax errors, so callers must handle null.
		return null;
	}
	
	
	
	/**
	 * Returns the tokens the shared analyzer produces for str, taken from the parsed query's text.
	 * Syntax errors propagate as ParseException.
	 */
	public static String[] analyzerString(String str)throws ParseException{
		synchronized (parser) {
			return parser.parse(str).toString(field).split("[ ]");
		}
	}
	
	
	public static void main(String[] argv) {
		LuceneSearch search=new LuceneSearch("D:\\adsFiles\\lucene\\index");
		System.out.println(search.search("百度"));
	}
	
}
