/*
 * Processes one batch of queued URL files: each is deserialized to a URL, fetched, deleted, then
 * reported as a first visit through onSuccess or as a repeat through onNotFirst.
 */
package com.lc.crawler;

import com.file.util.FileUtil;
import com.lc.httpRequest.HttpRequest;
import com.lc.httpRequest.HttpRequestCallBack;
import com.thread.queue.SimpleThread;

import java.io.File;
import java.util.List;

/**
 * 读取线程,从文件中读取到文件URL对象 ,一个线程读取多个文件
 * 
 */
public class WebReaderThread extends SimpleThread {

	private static final long serialVersionUID = -3354026425433246991L;
	
	private List<File> files;
	private HttpRequestCallBack callBack;
	
	public WebReaderThread(List<File> files ,HttpRequestCallBack callBack) {
		this.files = files;
		this.callBack = callBack;
	}
	
	@Override
	public void run() {
		
		for (File file : files) {
			if(!file.canWrite()){
				continue;
			}
			URL url ;
			try {
				url = (URL) FileUtil.reateFile2Obj(file.getAbsolutePath());
			} catch (Exception e1) {
				// An unreadable file marks the task as errored and is left in place.
				this.error();
				e1.printStackTrace();
				continue;
			} 
			HttpRequest httpRequest = new HttpRequest(url.getUrl());
			
			try {
				httpRequest.parse();
				// The queue file is deleted only after a successful parse; on failure it stays and
				// onError receives the request, so a later scan of the directory can pick it up
				// again.
				file.delete();
				if(url.getSearchNumber() == 1){
					callBack.onSuccess(httpRequest);
				}else{
					// A repeat visit is passed on only when the URL's stored group differs from
					// this thread's group; otherwise it is dropped, even though the file is
					// already deleted.
					if(!url.getGroup().equals(getGroup())){
						callBack.onNotFirst(httpRequest,url);
					}
					
				}
				this.success();
			} catch (Exception e) {
				callBack.onError(httpRequest,e);
			}
		}
		files.clear();
		
	
	}
}
