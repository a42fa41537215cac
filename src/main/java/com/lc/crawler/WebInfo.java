/*
 * Serializable record of one crawled page, written next to the saved HTML as an .info file and
 * read back on later visits. It keeps the title, URL, charset, cleaned content, local path, load
 * time and a list of SearchHistory entries; status and startPath carry no @Json annotation.
 */
package com.lc.crawler;

import cn.galronia.json.annotation.Json;

import com.file.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索信息文件
 * 
 */
public class WebInfo implements Serializable {
	private static final long serialVersionUID = -4608190519477414572L;
	/**
	 * 3 隐藏站点,不输出到前台
	 */
	public static final int STAUTS_HIDE = 3;
	
	
	
	@Json(level = 1)
	private String title;//标题
	
	@Json(level = 1)
	private String url;//原始URL	
	
	@Json(level = 1)
	private String keyword;//关键字
	
	@Json(level = 1)
	private String charset;//实际编码格式
	
	@Json(level = 1)
	private String localPath;//本地存储地址
	
	@Json(level = 1,dataTimeFormatter="yyyy-MM-dd HH:mm:ss")
	private Date loadDate;//加载时间

	@Json(level = 1)
	private boolean searched;//是否已经搜索入库
	
	@Json(level = 1)
	private List<SearchHistory> historyInfoPath;//搜索历史信息
	
	@Json(level = 1)
	private String content;//内容
	
	private int status;

	private String startPath;//所属入口地址
	
	public WebInfo() {}
	
	public WebInfo(String title,String url,String keyword,String charset) {
		this.title = title;
		this.url = url;
		this.keyword = keyword;
		this.charset = charset;
	}
	
	


	public Date getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(Date loadDate) {
		this.loadDate = loadDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isSearched() {
		return searched;
	}

	public void setSearched(boolean searched) {
		this.searched = searched;
	}

	public List<SearchHistory> getHistoryInfoPath() {
		// Created lazily so callers can add to the list even when it was never set or was
		// deserialized as null.
		if(historyInfoPath == null){
			historyInfoPath = new ArrayList<SearchHistory>();
		}
		return historyInfoPath;
	}

	public void setHistoryInfoPath(List<SearchHistory> historyInfoPath) {
		this.historyInfoPath = historyInfoPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public static WebInfo readByHtmlPath(String path) throws Exception{
		
		File p = new File(path);
		// Maps an .html path to its .info sibling, e.g. dir/123.html becomes dir/info/123.info;
		// the path needs a separator and the name needs a dot, or substring gets -1 and throws.
		File info_p = new File(p.getPath().substring(0,p.getPath().lastIndexOf(File.separator))+"/info/"+p.getName().substring(0, p.getName().lastIndexOf("."))+".info");
		
		return (WebInfo)FileUtil.reateFile2Obj(info_p.getAbsolutePath());
	}

	public void write() throws Exception {
		File p = new File(localPath);
		// Uses the same mapping on localPath, so localPath must be set and must point at the
		// page's .html file. WebCrawler.onSuccess sets it, and onNotFirst calls write to update
		// that same info file.
		File info_p = new File(p.getPath().substring(0,p.getPath().lastIndexOf(File.separator))+"/info/"+p.getName().substring(0, p.getName().lastIndexOf("."))+".info");
		FileUtil.writhObj2File(this,info_p.getAbsolutePath());
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStartPath() {
		return startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}
	
	
	
	

}
