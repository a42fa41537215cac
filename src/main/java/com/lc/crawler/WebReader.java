/*
 * Polls a group's URL queue directory every 10 seconds and hands the .data files it finds to
 * WebReaderThread tasks in batches of up to 40, all in the group+".webReader" thread group. read
 * blocks its caller until the idle counter reaches 10, then calls onLoadUrlOver once and returns.
 */
package com.lc.crawler;

import com.file.util.CallBack;
import com.file.util.FileUtil;
import com.lc.httpRequest.HttpRequestCallBack;
import com.thread.queue.ThreadQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网页下载器
 * 
 */
public class WebReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebReader.class);
	public static String url_queue_path = URLQueue.urlQueuePath;
	
	
	public static void read( final HttpRequestCallBack  callBack,final String group){
		
		final String path = url_queue_path+group;
		
		final RunInfo info = new RunInfo();
		
		
		final List<File> files = new ArrayList<File>();
		while(true){
			
			LOGGER.debug("进行 "+group+" URL队列扫描!");
			
			FileUtil.readFile(path, false, new CallBack() {
				
				@Override
				public void readError(File file, Throwable e) {
				}
				
				@Override
				public void isFile(File file) {
					if(!file.getName().endsWith(".data")){
						return;
					}
					
					// Files that cannot be written are skipped here and again in WebReaderThread.
					if(!file.canWrite()){
						return;
					}
					// Any eligible file resets the idle counter, which keeps the loop alive.
					info.init();
					try {
						
						
						files.add(file);
						
						if(files.size()>=40){
							LOGGER.debug("开始抓取网页信息!");
							WebReaderThread readerThread = new WebReaderThread(new ArrayList<File>(files), callBack);
							readerThread.setGroup(group+".webReader");
							ThreadQueue.execute(readerThread);
							files.clear();
						}
						
					
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void isDir(File dir) {
					
					
				}
			});
			
		
			
			try {
				if(files.size()!=0){
					WebReaderThread readerThread = new WebReaderThread(new ArrayList<File>(files), callBack);
					// The leftover batch goes into the same group+".webReader" group as full batches.
					readerThread.setGroup(group+".webReader");
					ThreadQueue.execute(readerThread);
					files.clear();
				}
				
				
				Thread.sleep(10000);
				info.incrementing();
				// The counter is reset during a scan that finds files and rises by one after every
				// scan. So the loop ends nine empty scans after the last busy one, or after ten if
				// no scan ever finds a file: roughly 90 to 100 seconds of idling.
				if(info.value() == 10){
					callBack.onLoadUrlOver();
					LOGGER.debug("结束 "+group+"URL队列扫描!");
					break;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	private static class RunInfo{
		public int value(){
			synchronized (count) {
				return count;
			}
		}
		public void init(){
			synchronized (count) {
				count = new Integer(0);
			}
		}
		public void incrementing(){
			synchronized (count) {
				count = count + 1;
			}
		}
		private Integer count = new Integer(0);
	}
}
