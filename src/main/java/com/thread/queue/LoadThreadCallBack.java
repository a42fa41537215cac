/*
 * File visitor the guard thread uses to refill its group's waiting list from disk. Each .thread
 * file is deserialized into a SimpleThread, resubmitted through ThreadQueue.execute and then
 * deleted, but only while the in-memory list holds fewer than maxQueueNumber threads.
 */
package com.thread.queue;

import com.file.util.CallBack;
import com.file.util.FileUtil;

import java.io.File;

/**
 * 加载硬盘上的线程
 * 
 */
class LoadThreadCallBack implements CallBack {
	final ThreadQueue.GuardThread guardThread;

	LoadThreadCallBack(ThreadQueue.GuardThread guardThread) {
		this.guardThread = guardThread;
	}


	@Override
	public void readError(File file, Throwable e) {
		
	}
	@Override
	public void isFile(File file) {
		if (file.getName().endsWith(".thread")) {// 加载线程
			try {
				// Holding queue_ keeps the size check and the resubmission together; execute takes
				// the same monitor again, which Java's reentrant locks allow.
				synchronized (ThreadQueue.queue_) {
					if (ThreadQueue.queue_.get(guardThread.key).size() < ThreadQueue.maxQueueNumber) {
						SimpleThread s = (SimpleThread) FileUtil
								.reateFile2Obj(file.getAbsolutePath());
						ThreadQueue.execute(s);
						file.delete();// 清除本地线程
					} else {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void isDir(File file) {
		
	}
}
