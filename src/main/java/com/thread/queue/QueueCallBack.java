package com.thread.queue;

import java.io.Serializable;

/**
 * 线程执行回调
 * 
 */
public interface QueueCallBack  extends Serializable{
	/**
	 * 线程组开始
	 */
	void onStart(String group);
	/**
	 * 线程组全部执行完毕
	 */
	void onOver();
	/**
	 * 线程组中的线程执行完毕
	 */
	void onOverOne();
	/**
	 * 由于错误过多线程强制停止
	 */
	void onShutdown();
}
