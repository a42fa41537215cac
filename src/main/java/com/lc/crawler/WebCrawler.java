/*
 * Runs a crawl job end to end: crawler2File names a random task group, creates its queue
 * directory, hands the start request to URLQueue and then starts a background thread that calls
 * startWebReader. startWebReader blocks inside WebReader.read, which feeds queued URLs back
 * through one anonymous HttpRequestCallBack. A first visit to a page is checked against the
 * filters, saved as an .html file plus a serialized WebInfo .info file under
 * LuceneCrawlerConfig.DOC_PATH/<host>/, and indexed into that host's Lucene database. A repeat
 * visit is skipped, overwrites the page, or is kept as a numbered history copy, depending on the
 * search model. The shared static engine also serves as the lock around each lookup-then-insert.
 */
package com.lc.crawler;

import com.file.util.FileUtil;
import com.lc.crawler.config.LuceneCrawlerConfig;
import com.lc.httpRequest.HttpRequest;
import com.lc.httpRequest.HttpRequestCallBack;
import cn.galronia.json.util.HTMLUtil;
import com.velvaria.db.core.LuceneData;
import com.velvaria.db.core.LuceneDb;
import com.velvaria.db.core.LuceneDbBuilder;
import com.velvaria.db.core.LuceneDbEngine;
import com.velvaria.db.core.LuceneSearchRes;
import com.thread.queue.ThreadQueue;
import com.zh.base.utils.MD5;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网页下载器
 * 
 */
public class WebCrawler {
	private static final Logger LOGGER = LoggerFactory.getLogger(WebCrawler.class);
	public static boolean isstart = false;
	/**
	 * Shared index engine; onSuccess synchronizes on it so that the lookup of earlier rows and the
	 * insert for one URL cannot interleave with another thread's.
	 */
	public static LuceneDbEngine engine = LuceneDbBuilder.getEngine();
	/**
	 * 遇到重复跳过
	 */
	public static final  int SEARCH_MODEL_SKIP = 0;
	/**
	 * 遇到重复替换文件
	 */
	public static final int SEARCH_MODEL_REPLACE = 2;
	/**
	 * 遇到重复保存同目录下
	 */
	public static final int SEARCH_MODEL_SAVE = 1;
	
	/**
	 * 开启爬虫
	 */
	private static void startWebReader(final LuceneCrawlerConfig config,final String group){
		// Runs on the thread started by crawler2File and does not return until WebReader.read
		// stops scanning the group's queue; the callback below captures the config values as
		// finals.
		LOGGER.debug("开启url扫描器!");
		HttpRequest request = config.getHttpRequest();
		final String [] filters = config.getFilters();
		final String filePath = LuceneCrawlerConfig.DOC_PATH;
		
		final LuceneCrawlerConfig.CallBack callBack = config.getCallBack();
		
		final int searchModel = config.getSearchModel();
		
		StringBuffer buffer = new StringBuffer();
		int index=0;

		// Joins the filters with commas for WebInfo.keyword, e.g. {"java","lucene"} becomes
		// "java,lucene"; an empty array gives an empty string.
		for(String kw:filters){
			if(index++!=0){
				buffer.append(",");
			}
			buffer.append(kw);
		}
		final String kw = buffer.toString();
		
		WebReader.read(new HttpRequestCallBack() {
			
			private static final long serialVersionUID = 7538628393818878359L;
			
			private final Logger LOGGER = LoggerFactory.getLogger(getClass());
			
			@Override
			public void onSuccess(HttpRequest httpRequest) {
				// Copies the content rules of the starting request onto each fetched page before
				// initContentAndValid uses them to extract and check its content.
				httpRequest.setBreakOnNotFoundContent(request.isBreakOnNotFoundContent());
				httpRequest.setContent_role(request.getContent_role());
				httpRequest.setContent_role_text(request.getContent_role_text());
				try {
					if(!httpRequest.initContentAndValid(filters)){
						LOGGER.info(httpRequest.getUrl()+" validate fail , return.");
						return;
					}
					String path = filePath+"/"+httpRequest.getHost()+"/";
					String info_path = path+"/info/";
					File info_path_f = new File(info_path);
					File path_f = new File(path);
					if(!path_f.exists()){
						path_f.mkdirs();
					}
					if(!info_path_f.exists()){
						info_path_f.mkdirs();
					}
					// Files are keyed by String.hashCode of the URL, so a name may be negative,
					// e.g. "-1234567.html"; a later visit finds the same files by recomputing that
					// hash.
					String name = httpRequest.getUrl().hashCode()+"";
					String fileName = path+name+".html";
					String info_fileName = info_path+name+".info";					
					
					WebInfo info = new WebInfo(httpRequest.getTitle(),httpRequest.getUrl(),"",httpRequest.getCharset());
					info.setKeyword(kw);
					info.setStartPath(request.getStartPath());
					info.setContent(httpRequest.getContent_clear());
					info.setLocalPath(fileName);
					info.setLoadDate(new Date());
					
					// The .info file is written first; if that fails the method returns before the
					// page is saved or indexed.
					try {
						FileUtil.writhObj2File(info, info_fileName);
					} catch (Exception e1) {
						LOGGER.error("SerializObjError:",e1);
						return;
					}
					
					try {
						FileUtil.writeString2File(httpRequest.getDocument().html(), fileName,httpRequest.getCharset());
						LOGGER.info("write to file :"+fileName);
						//存入数据库
						synchronized (engine) {
							LuceneDb db = LuceneDbBuilder.getDB(httpRequest.getHost());
							
							Map<String, Object> condition = new HashMap<String, Object>();
							condition.put("urlHash", httpRequest.getUrl().hashCode());
							// Rows already indexed under the same urlHash are counted into the
							// numer field, so the first stored copy gets 0 and a second one gets
							// 1.
							LuceneSearchRes searchRes = engine.select(db,condition);
							
							List<Map<String, Object>> maps = searchRes.getRes();
							
							LuceneData luceneData = new LuceneData();
							luceneData.getDatas().add(new LuceneData.Field("website", httpRequest.getHost()));
							luceneData.getDatas().add(new LuceneData.Field("url", httpRequest.getUrl()));
							luceneData.getDatas().add(new LuceneData.Field("urlHash", Integer.valueOf(httpRequest.getUrl().hashCode())));
							luceneData.getDatas().add(new LuceneData.Field("absPath", new File(fileName).getAbsolutePath()));
							luceneData.getDatas().add(new LuceneData.Field("numer", Integer.valueOf(maps.size())));
							luceneData.getDatas().add(new LuceneData.Field("status", Integer.valueOf(0)));
							//原始内容
							luceneData.getDatas().add(new LuceneData.Field("content", httpRequest.getDocument().html()));
							
							//原始内容清除script标签
							String html = httpRequest.getDocument().html();
							// Re-parses the HTML so that script elements can be removed before
							// HTMLUtil turns it into plain text for content_clean; the content
							// field keeps the scripts.
							Document document = Jsoup.parse(html);
							document.getElementsByTag("script").remove();
							luceneData.getDatas().add(new LuceneData.Field("content_clean", HTMLUtil.html2Text(document.html())));
							
							// The id is the MD5 of the decimal hashCode of the page HTML, so
							// identical HTML yields the same id.
							luceneData.getDatas().add(new LuceneData.Field("id", MD5.encode(httpRequest.getDocument().html().hashCode()+"")));
							
							luceneData.getDatas().add(new LuceneData.Field("create_date", new Date()));
							
							engine.insert(Arrays.asList(new LuceneData[]{luceneData}), db);
						}
					} catch (Exception e) {
						LOGGER.error("write to file error:"+fileName,e);
					}
				} finally{
					httpRequest.setDocument(null);
					httpRequest.setLinks(null);
				}
			}
			
			@Override
			public void onError(HttpRequest httpRequest, Throwable e) {
				// Retries once: re-parses the page and passes it to onSuccess; a second failure is
				// only logged.
				try {
					LOGGER.error("retry httpRequest:"+httpRequest.getUrl(),e);
					httpRequest.parse();
					this.onSuccess(httpRequest);
				} catch (Exception e1) {
					LOGGER.error("retry httpRequest error,exit!:"+httpRequest.getUrl(),e1);
				}finally {
					httpRequest.setDocument(null);
					httpRequest.setLinks(null);
				}
			}
			
			@Override
			public void onNotFirst(HttpRequest httpRequest,URL url) {
				
				// Any search model other than SKIP and REPLACE takes the history-saving path
				// below.
				LOGGER.debug("This is the "+url.getSearchNumber()+" time search! do "+(searchModel==WebCrawler.SEARCH_MODEL_SKIP?"Skip":searchModel==WebCrawler.SEARCH_MODEL_REPLACE?"Replace":(searchModel==WebCrawler.SEARCH_MODEL_SAVE?"Save":"")) );
				if(searchModel==WebCrawler.SEARCH_MODEL_SKIP ){
					return ;
				}
				
				
				String path = filePath+"/"+httpRequest.getHost()+"/";
				String info_path = path+"/info/";
				String history_path = path+"/history/";
				
				
				httpRequest.setBreakOnNotFoundContent(request.isBreakOnNotFoundContent());
				httpRequest.setContent_role(request.getContent_role());
				httpRequest.setContent_role_text(request.getContent_role_text());
				
				// REPLACE overwrites the stored .html with the new document without running the
				// filters and without updating the .info file or the index.
				if(searchModel==WebCrawler.SEARCH_MODEL_REPLACE){
					//已经存在替换
					String file = path+httpRequest.getUrl().hashCode()+".html";
					try {
						FileUtil.writeString2File(httpRequest.getDocument().html(), file,httpRequest.getCharset());
					} catch (Exception e) {
						e.printStackTrace();
					}	
					return;
				}else{
					if(!httpRequest.initContentAndValid(filters)){
						LOGGER.info(httpRequest.getUrl()+" validate fail , return.");
						return;
					}
				}
				
				try { 
					String name = httpRequest.getUrl().hashCode()+".info";
					WebInfo webInfo = null;
					try {
						// A missing or unreadable .info file leaves webInfo null, which ends this
						// visit without writing any history.
						webInfo = (WebInfo) FileUtil.reateFile2Obj(info_path+name);
					} catch (Exception e) {
							
					}
					
					if(webInfo==null){
						LOGGER.error("read "+name+" is error! return;");
						return;
					}
					
					new File(history_path).mkdirs();
					
					//将历史的内容写出去
					String now_name =  history_path+httpRequest.getUrl().hashCode()+".html_"+url.getSearchNumber();
					SearchHistory history=  new SearchHistory(new Date(), now_name);
					
					
					// identical records whether the newly cleaned content equals the content saved
					// on the first visit; write() stores the updated WebInfo before the history
					// page itself is written.
					history.setIdentical(httpRequest.getContent_clear().equals(webInfo.getContent()));
					webInfo.getHistoryInfoPath().add(history);
					webInfo.write();
					
					
					try {
						FileUtil.writeString2File(httpRequest.getDocument().html(), now_name,httpRequest.getCharset());
						LOGGER.info("write to file :"+history_path+now_name);
					} catch (Exception e) {
						LOGGER.error("write to file error:"+history_path+now_name,e);
					}
				} catch (Exception e) {
					LOGGER.error("第"+url.getSearchNumber()+"次搜索写出文件时错误!",e);
				}
				
			}
			
			@Override
			public void onLoadUrlOver() {
				// Forwarded only when a callback was configured; WebReader calls this once its
				// queue scans go idle.
				if(callBack!=null){
					callBack.onLoadUrlOver();
				}
			}
		}, group);
	}
	
	
	
	
	/**
	 * 启动爬虫任务,返回任务分组名
	 * @param request
	 * @param deep
	 * @param filePath
	 * @return
	 */
	public static String crawler2File(final HttpRequest request,int deep,final String filePath,final int searchModel,int speed,final LuceneCrawlerConfig.CallBack callBack,String... filters){
		
		// Group names come from Math.random, e.g. "group_0.734...", and name both the queue
		// directory and the thread-queue group; the same name is returned to the caller.
		final String group = "group_"+Math.random();
		
		File file = new File(WebReader.url_queue_path+group);
		file.mkdirs();
		
		
		// The callback is registered with ThreadQueue under the group and is also placed in the
		// config so that onLoadUrlOver can reach it.
		if(callBack!=null){
			ThreadQueue.callBack(group, callBack);
		}
		URLQueue.run(request,deep,speed,group,searchModel);
		
		final LuceneCrawlerConfig config = new LuceneCrawlerConfig();
		config.setSearchModel(searchModel);
		config.setDeep(deep);
		config.setFilters(filters);
		config.setHttpRequest(request);
		config.setCallBack(callBack);
		
		// The reader runs on its own thread because WebReader.read loops until the queue goes
		// idle, which lets this method return the group at once.
		new Thread(){
			public void run() {
				startWebReader(config,group);
			};
		}.start();
		return group;
	}
}
