/*
 * Counts random keys 0 to 9 ten million times in a single loop on a HashMap, then queues 200
 * TestThreads in ThreadQueue group "group", each of which increments one random key's count in a
 * shared map. The callback registered first prints the group's start and, from onOver, the elapsed
 * time and the multithreaded counts.
 */
package com.thread.demo;

import com.thread.queue.QueueCallBack;
import com.thread.queue.SimpleThread;
import com.thread.queue.ThreadQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Demo {
	/**
	 * Shared by all TestThreads; ConcurrentHashMap allows their concurrent get and put calls.
	 */
	private static final Map<String, Integer> threadCounts = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Integer> loopCounts = new HashMap<String, Integer>();

	public static void main(String[] args) throws Exception {
		// The callback is registered for the group "group", in which the TestThreads queued below run.
		ThreadQueue.callBack("group", new QueueCallBack() {
			private static final long serialVersionUID = 8459969122552186844L;
			long time = 0;

			@Override
			public void onStart(String group) {
				System.out.println("线程组开始：" + group);
				// onStart runs inside the first execute for the group, so time marks the first
				// submission.
				time = System.currentTimeMillis();
			}

			@Override
			public void onShutdown() {

			}

			@Override
			public void onOverOne() {
			}

			@Override
			public void onOver() {
				System.out.println("多线程计数结束耗时:"
						+ (System.currentTimeMillis() - 10000 - time) + "ms");
				System.out.println("多线程结果" + threadCounts);
			}
		});

		int n = 10000000;
		System.out.println("开始单线程测试");
		long t = System.currentTimeMillis();
		for (int i = 0; i < n; i++) {
			// (int)(Math.random() * 10) gives a key from 0 to 9.
			String key = ((int) (Math.random() * 10)) + "";
			Integer count = loopCounts.get(key);
			if (count == null)
				count = 0;
			loopCounts.put(key, ++count);
		}
		System.out.println("单线程计数完成,总数:" + n + "耗时:"
				+ (System.currentTimeMillis() - t) + "ms;结果:" + loopCounts);

		// 多线程测试: 200 个线程放入线程组 "group", 每个线程计数一次
		for (int i = 0; i < 200; i++) {
			// The random key is computed the same way as in the single-thread loop.
			TestThread th = new TestThread(((int) (Math.random() * 10)) + "");
			th.setGroup("group");
			ThreadQueue.execute(th);
		}

	}

	/**
	 * Counts one occurrence of its key in threadCounts when run; ThreadQueue's guard thread starts
	 * it.
	 */
	static class TestThread extends SimpleThread {
		private String str;

		private static final long serialVersionUID = 1L;

		/**
		 * 创建不包含和不执行的线程对象
		 * 
		 * @param str
		 */
		public TestThread(String str) {
			// Replaces the default wait of 20 ms, so the guard sleeps 0 ms before starting this
			// thread.
			setWait(0);
			this.str = str;
		}

		@Override
		public void run() {
			Integer count = threadCounts.get(str);
			if (count == null)
				count = 0;
			threadCounts.put(str, ++count);
		}

	}

}
