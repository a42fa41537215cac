package com.zallarel.core.parser.content;

import java.io.File;

import org.jsoup.nodes.Document;

/**
 * 
 * @描述: 内容解析类
 */
public interface ContentParser {
	
	/**
	 * 
	 * 可通过Jsoup
	 * @param str
	 * @return
	 */
	public Document parseFromStr(String str) throws Exception;
	
	/**
	 * 
	 * 可通过Jsoup
	 * @param url
	 * @return
	 */
	public Document parseFromUrl(String url) throws Exception ;
	
	
	/**
	 * 
	 * 可通过Jsoup
	 * @param file
	 * @return
	 */
	public Document parseFromFile(File file)throws Exception ;

}
