/*
 * Runs SimpleThreads in named groups, each group driven by its own GuardThread. execute marks the
 * group running in STATUS, creates its waiting list in queue_ and starts a guard on first use,
 * then appends the thread; once maxQueueNumber threads are waiting, it serializes the thread to a
 * .thread file under THREAD_QUEUE_PATH/group instead. About once a second the guard drops dead
 * threads from running_, starts waiting ones up to maxNumber, refills the waiting list from disk
 * when it falls below half of maxQueueNumber, and acts on stop requests. After enough idle passes
 * it removes the group's state and calls onOver, unless new work has arrived, in which case a new
 * guard takes over.
 */
package com.thread.queue;

import com.file.util.FileUtil;
import com.zh.base.utils.PropertiesUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作队列,最大线程数50.
 * 
 */
@SuppressWarnings("unchecked")
public final class ThreadQueue implements Serializable {
	private static final long serialVersionUID = -1067737879577213950L;
	/**
	 * 最大线程数50
	 */
	public static int maxNumber = 50;
	/**
	 * 最大等待线程数
	 */
	public static int maxQueueNumber = 500;
	/**
	 * 错误数超过这个数时强制删除所有排队线程，触发回调
	 */
	public static int onErrorShutdownThreshold = 100;
	/**
	 * 线程存放路径
	 */
	public static String THREAD_QUEUE_PATH = PropertiesUtil.getProperty(
			"THREAD_QUEUE_PATH", "/queue/");
	/**
	 * 如果queue,running列表中某个线程组已经不存在线程，视为该线程组线程执行结束
	 */
	/**
	 * 线程组等待队列
	 */
	static final Map<String, List<SimpleThread>> queue_ = new ConcurrentHashMap<String, List<SimpleThread>>();
	/**
	 * 执行队列
	 */
	private static final Map<String, List<SimpleThread>> running_ = new ConcurrentHashMap<String, List<SimpleThread>>();
	/**
	 * 线程组执行回调
	 */
	private static final Map<String, QueueCallBack> callBack = new HashMap<String, QueueCallBack>();
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ThreadQueue.class);
	/**
	 * Maps a group key to STATUS_RUNNING or STATUS_STOP, and a missing key counts as running;
	 * every access here is inside synchronized (STATUS).
	 */
	private static final Map<String, Integer> STATUS = new HashMap<String, Integer>();
	/**
	 * 运行状态
	 */
	public static final int STATUS_RUNNING = 0;
	/**
	 * 终止状态
	 */
	public static final int STATUS_STOP = 1;

	private ThreadQueue() {

	}

	/**
	 * 指定线程组完成时执行回调方法
	 * 
	 * @param key
	 *            线程组
	 * @param callBack_
	 *            回调方法
	 */
	public static void callBack(String key, QueueCallBack callBack_) {
		callBack.put(key, callBack_);
	}

	/**
	 * 终止指定线程组
	 * 
	 * @param group
	 *            线程组
	 */
	public static void shutdown(String group) {
		// Only records the request: the group's guard acts on it in its next pass, and execute
		// rejects new threads for the group from now on.
		synchronized (STATUS) {
			STATUS.put(group, STATUS_STOP);
		}

	}

	static {
		// Creates the base directory for serialized threads when the class loads.
		new File(THREAD_QUEUE_PATH).mkdirs();
	}

	/**
	 * One guard per active group, polling about once a second until the group has been idle long
	 * enough.
	 */
	static class GuardThread extends Thread {
		String key;
		/**
		 * Counts passes that found nothing running since a thread was last started; loadThread
		 * resets it to 0 whenever it starts one.
		 */
		private int idleCount;
		/**
		 * Running total of the error counts of this group's finished threads.
		 */
		private Integer errorNumber = new Integer(0);
		/**
		 * Set once the group's stop has been handled, so onShutdown fires once.
		 */
		private boolean stopped;

		public GuardThread(String key) {
			this.key = key;
		}

		public void run() {
			do {
				try {
					synchronized (errorNumber) {
						// Going over the threshold only records a stop in STATUS; the check below
						// handles it in the same pass.
						if (errorNumber > onErrorShutdownThreshold) {
							ThreadQueue.shutdown(key);
						}
					}
					Integer status;
					synchronized (STATUS) {
						status = STATUS.get(key);
					}
					// A missing key (the group was just ended and submitted to again) reads as
					// running. shutdown() runs outside STATUS's lock, as it takes queue_'s.
					if (status != null && status == STATUS_STOP && !stopped) {
						stopped = true;
						shutdown();
					}
					// removeEnd runs first because it creates the running_ entry loadThread reads,
					// and it frees the slots of finished threads before they are counted.
					removeEnd();
					loadThread();
					Thread.sleep(1000);
					// With the loop condition idleCount <= 10, the guard leaves on the 11th idle
					// pass that had no start in between.
					if (running_.get(key).size() == 0) {
						idleCount++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (idleCount <= 10);
			synchronized (queue_) {
				// A thread submitted since the last pass is run by a new guard.
				if (!queue_.get(key).isEmpty()) {
					// The new guard takes over the existing queue and running lists; this one
					// returns without cleanup or onOver.
					ThreadQueue.start(key);
					return;
				}
				// Removing the group's lists and status lets a later execute for the same key
				// start afresh, with onStart and a new guard.
				queue_.remove(key);
				running_.remove(key);
				synchronized (STATUS) {
					STATUS.remove(key);
				}
			}
			LOGGER.debug("no thread(" + key + ") running ,return!");
			// onOver is called outside the queue_ lock, after the group's state is gone.
			if (callBack.get(key) != null) {
				callBack.get(key).onOver();
			}
		}

		/**
		 * 关闭当前线程组的所有线程
		 */
		private void shutdown() {
			// Calls onShutdown, empties the waiting list and deletes the group's serialized
			// threads; threads already running are left to finish.
			if (callBack.get(key) != null) {
				callBack.get(key).onShutdown();
			}
			synchronized (queue_) {
				queue_.get(key).clear();
			}
			FileUtil.readFile(THREAD_QUEUE_PATH + "/" + key, false,
					new DeleteFileCallBack(this));
		}

		/**
		 * Collects dead threads first and removes them under running_ afterwards, adding each
		 * one's error count to errorNumber and calling onOverOne once per finished thread.
		 */
		private void removeEnd() {
			List<SimpleThread> ended = new ArrayList<SimpleThread>();
			List<SimpleThread> simpleThreads = null;
			synchronized (running_) {
				// Creates the running list on the first pass; later reads of running_.get(key)
				// depend on it.
				if (running_.get(key) == null) {
					running_.put(key, new ArrayList<SimpleThread>());
				}
				simpleThreads = running_.get(key);
			}

			for (SimpleThread simpleThread : simpleThreads) {
				// isAlive is also false for a thread that was never started, for example when the
				// sleep before its start was interrupted.
				if (!simpleThread.isAlive()) {
					// 如果线程已经停止则去除
					synchronized (errorNumber) {
						errorNumber += simpleThread.getErrorNumber();
					}
					if (callBack.get(key) != null) {
						callBack.get(key).onOverOne();
					}
					ended.add(simpleThread);
				}
			}
			synchronized (running_) {
				for (SimpleThread t : ended) {
					running_.get(key).remove(t);
					LOGGER.info("thread :" + key + "(" + t + ") is over,removed.");
				}

			}
		}

		/**
		 * 加载线程，向running_中加载线程
		 */
		private void loadThread() {
			// Moves threads from the front of the waiting list into free running slots, then
			// reloads from disk when the list runs low.
			List<SimpleThread> running = null;
			List<SimpleThread> queue = null;
			synchronized (queue_) {
				queue = queue_.get(key);
			}
			synchronized (running_) {
				running = running_.get(key);
			}
			LOGGER.info("loadThread : " + key + ", running size="
					+ running.size() + ",maxNumber=" + maxNumber
					+ ",waiting size=" + queue.size());

			if (running.size() < maxNumber) {
				List<SimpleThread> started = new ArrayList<SimpleThread>();
				// Example: maxNumber 50, 10 running gives size 40; the loop launches at most 40.
				int size = maxNumber - running.size();
				int queueSize = queue.size();
				for (int i = 1; i <= size; i++) {
					// queueSize is read once, so threads added meanwhile wait for the next pass; i
					// starts at 1, so get(i - 1) takes the first entries in order.
					if (queueSize >= i && queueSize != 0) {// 存在可以加入执行的线程
						SimpleThread run = queue.get(i - 1);
						LOGGER.info("start thread:" + run);
						try {
							// Each start waits for that thread's own delay, so a batch of 40
							// threads at the default 20 ms takes about 800 ms.
							Thread.sleep(run.getWait());
							run.start();
						} catch (Exception e) {
							LOGGER.info("start thread fail :" + e);
						}
						// The thread is added to running and dropped from the waiting list even if
						// its start failed, so it is not started again.
						running.add(run);
						idleCount = 0;
						started.add(run);
					} else {
						break;
					}
				}
				synchronized (queue_) {
					// remove relies on equals, which Thread inherits from Object, so only these
					// exact objects are removed.
					for (Thread th : started) {
						queue.remove(th);
					}
				}
				LOGGER.info("running " + key + " size=" + running.size()
						+ ",waiting size=" + queue.size());
			}
			synchronized (queue_) {
				// With maxQueueNumber 500 the threshold is 500 - 250 = 250, so reloading starts
				// below 250 waiting, and LoadThreadCallBack stops adding at 500.
				if (queue.size() < (maxQueueNumber - (maxQueueNumber / 2))) {
					// 如果队列中元素为预加载个数时，进行加载
					FileUtil.readFile(THREAD_QUEUE_PATH + "/" + key, false,
							new LoadThreadCallBack(this));
				}
			}

		}
	}

	/**
	 * Called by execute for each newly created waiting list, and by a finishing guard when work
	 * arrived late.
	 */
	private static void start(String key) {
		new GuardThread(key).start();

	}

	/**
	 * 获得线程组作为key
	 * 
	 * @param e
	 * @return
	 */
	private static String getKey(SimpleThread e) {
		// getGroup assigns a random group when none is set, so both getKey calls in execute return
		// the same key.
		return e.getGroup();
	}

	/**
	 * 
	 * execute
	 * <p>
	 * 向具有相同的key(线程组)的线程组中加入一个线程
	 * @param e
	 *            SimpleThread类型,相同key的线程会在同一个线程组中运行
	 * @return 线程组已终止时返回false,否则返回true
	 * @throws Exception
	 */
	public static boolean execute(final SimpleThread e) throws Exception {
		final String key = getKey(e);
		// Marks a new group as running, or rejects the thread while a stop is recorded for its
		// group.
		synchronized (STATUS) {
			Integer status = STATUS.get(key);
			if (status == null) {
				STATUS.put(key, STATUS_RUNNING);
			} else {
				if (status == STATUS_STOP) {
					LOGGER.error("thread group " + key + " is shutdown!");
					return false;
				}
			}
		}
		int queueSize = 0;
		synchronized (queue_) {
			// The first thread of a group, or the first after a guard has cleaned up, creates the
			// list, fires onStart and starts the guard while holding queue_, so one guard starts
			// per list.
			if (queue_.get(key) == null) {
				if (callBack.get(key) != null) {
					callBack.get(key).onStart(key);
				}
				List<SimpleThread> waiting = new ArrayList<SimpleThread>();
				// start一个新的线程守护原来的start线程,实现队友线程的递归保护执行.
				queue_.put(key, waiting);

				// Creates the group's directory, which writeThread and the guard's disk reads use.
				String path = THREAD_QUEUE_PATH + "/" + key;
				new File(path).mkdirs();
				start(key);// start线程监控
			}
			queueSize = queue_.get(key).size();
		}
		// With 500 already waiting, the next thread is written to disk instead, and the guard
		// loads it later.
		if (queueSize >= maxQueueNumber) {
			// 内存队列满时将线程写入本地文件
			String path = THREAD_QUEUE_PATH + "/" + getKey(e);
			writeThread(e, path);
			return true;
		}
		synchronized (queue_) {
			// add to waiting
			if (!queue_.get(key).contains(e)) {
				queue_.get(key).add(e);
			}
		}
		return true;
	}

	/**
	 * 将线程序列化到本地
	 *
	 * @param e
	 * @param path
	 * @throws Exception
	 */
	private static void writeThread(SimpleThread e, String path)
			throws Exception {
		new File(path).mkdirs();
		// Names the file after the thread's hashCode with the .thread suffix that
		// LoadThreadCallBack looks for.
		FileUtil.writhObj2File(e, path + "/" + e.hashCode() + ".thread");
	}

}
