/*
 * Submits Jobs of two groups to ThreadQueue with maxNumber and maxQueueNumber lowered to 2. It
 * then checks that at most two jobs of a group run at once, that waiting jobs spill to files under
 * THREAD_QUEUE_PATH and still run, and that shutting down a group refuses new jobs and fires
 * onShutdown. The static counters are shared by all jobs and read once the callbacks signal the
 * end.
 */
package com.thread.queue;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ThreadQueueTest {

	static final Map<String, AtomicInteger> RAN = new ConcurrentHashMap<>();
	/**
	 * Concurrent jobs are counted for qa groups only, so the qb jobs running alongside never raise
	 * MAX_ACTIVE.
	 */
	static final AtomicInteger ACTIVE = new AtomicInteger(), MAX_ACTIVE = new AtomicInteger();

	static class Job extends SimpleThread {
		private static final long serialVersionUID = 1L;
		Job(String group) { setGroup(group); setWait(0); }
		public void run() {
			boolean a = getGroup().startsWith("qa");
			if (a)
				MAX_ACTIVE.accumulateAndGet(ACTIVE.incrementAndGet(), Math::max);
			// The sleep keeps jobs overlapping, so the limit of two becomes visible.
			try { Thread.sleep(300); } catch (InterruptedException e) { }
			if (a)
				ACTIVE.decrementAndGet();
			RAN.computeIfAbsent(getGroup(), g -> new AtomicInteger()).incrementAndGet();
		}
	}

	static class Counter implements QueueCallBack {
		private static final long serialVersionUID = 1L;
		final CountDownLatch over = new CountDownLatch(1);
		final AtomicInteger starts = new AtomicInteger(), overOnes = new AtomicInteger(), shutdowns = new AtomicInteger();
		public void onStart(String group) { starts.incrementAndGet(); }
		public void onOver() { over.countDown(); }
		public void onOverOne() { overOnes.incrementAndGet(); }
		public void onShutdown() { shutdowns.incrementAndGet(); }
	}

	@Test
	public void runsUpToMaxNumberSpillsToDiskAndShutsDown() throws Exception {
		// These limits are static; the old values are restored in finally.
		int maxNumber = ThreadQueue.maxNumber, maxQueue = ThreadQueue.maxQueueNumber;
		ThreadQueue.maxNumber = 2;
		ThreadQueue.maxQueueNumber = 2;
		// The nanoTime suffix gives fresh group names, so files and RAN entries from earlier runs
		// do not mix in.
		String a = "qa" + System.nanoTime(), b = "qb" + System.nanoTime();
		Counter ca = new Counter(), cb = new Counter();
		ThreadQueue.callBack(a, ca);
		ThreadQueue.callBack(b, cb);
		try {
			for (int i = 0; i < 6; i++) {
				assertTrue(ThreadQueue.execute(new Job(a)));
				assertTrue(ThreadQueue.execute(new Job(b)));
			}
			File dirA = new File(ThreadQueue.THREAD_QUEUE_PATH, a);
			assertTrue(dirA.getPath().startsWith("target"));
			assertTrue(dirA.list().length >= 1);
			ThreadQueue.shutdown(b);
			assertFalse(ThreadQueue.execute(new Job(b)));
			// Six jobs of 300 ms, run two at a time, need about 900 ms.
			assertTrue(ca.over.await(40, TimeUnit.SECONDS));
			assertTrue(cb.over.await(5, TimeUnit.SECONDS));
		} finally {
			ThreadQueue.maxNumber = maxNumber;
			ThreadQueue.maxQueueNumber = maxQueue;
		}
		assertEquals(6, RAN.get(a).get());
		assertEquals(1, ca.starts.get());
		assertEquals(6, ca.overOnes.get());
		assertEquals(0, ca.shutdowns.get());
		assertEquals(2, MAX_ACTIVE.get());
		assertEquals(0, new File(ThreadQueue.THREAD_QUEUE_PATH, a).list().length);
		// Shutdown comes right after the submits, so at most two qb jobs may have run.
		assertTrue(RAN.getOrDefault(b, new AtomicInteger()).get() <= 2);
		assertEquals(1, cb.shutdowns.get());
		assertEquals(0, new File(ThreadQueue.THREAD_QUEUE_PATH, b).list().length);
	}
}
