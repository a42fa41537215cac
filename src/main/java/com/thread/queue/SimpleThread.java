/*
 * Base class for work submitted to ThreadQueue: a serializable Thread carrying the group key it is
 * queued under, a delay before it starts, and a success flag whose failures are counted. The guard
 * adds each finished thread's errorNumber to its group's total.
 */
package com.thread.queue;

import java.io.Serializable;

/**
 * 实现调度接口的线程
 * 
 */
public abstract class SimpleThread extends Thread implements Serializable {
	private static final long serialVersionUID = -260705634492097723L;

	/**
	 * 同一组的线程
	 */
	private String group;
	/**
	 * 执行结果
	 */
	private boolean success;
	/**
	 * 记录错误次数
	 */
	private int errorNumber = 0;

	/**
	 * Milliseconds the guard sleeps before starting this thread.
	 */
	private int wait = 20;

	@Override
	public abstract void run();

	public String getGroup() {
		if (group == null)
			group = getClass().getName() + "_" + Math.random();
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		// Failures accumulate and one success resets the count, so error, error, success leaves 0.
		if (!success)
			errorNumber++;
		else
			errorNumber = 0;
		this.success = success;
	}

	public void success() {
		setSuccess(true);
	}

	public void error() {
		setSuccess(false);
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public int getWait() {
		return wait;
	}

	public void setWait(int wait) {
		this.wait = wait;
	}
}
