/*
 * File visitor used when a thread group is shut down: each file passed to isFile is deleted, while
 * directories and read errors are ignored.
 */
package com.thread.queue;

import com.file.util.CallBack;

import java.io.File;

class DeleteFileCallBack implements CallBack{
	final ThreadQueue.GuardThread guardThread;

		DeleteFileCallBack(ThreadQueue.GuardThread guardThread) {
			this.guardThread = guardThread;
		}

		@Override
		public void readError(File file, Throwable e) {
			
		}
		@Override
		public void isFile(File file) {
			file.delete(); 
		}
		@Override
		public void isDir(File file) {
			
		}
	}
