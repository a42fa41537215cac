/*
 * In-memory Cache backed by a ConcurrentHashMap, with compound operations serialized on that map's
 * monitor. init stores a callback with two roles: it fills the map now and on reInit, and it
 * produces values for misses in get(key), which are then stored. reInit can run at once or after a
 * delay on a Timer thread, and add with a timeout schedules a removal the same way. search hands a
 * snapshot of all values to a LocalSearch.
 */
package com.galronia.cache.local;

import com.galronia.cache.itf.Cache;
import com.galronia.cache.itf.CallBack;
import com.galronia.cache.itf.Search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCache<T> implements Cache<T> {

	private final Logger logger =  LoggerFactory.getLogger(this.getClass());

	private final Search<T> search = new LocalSearch<T>();
	public void setType(Class<T> type) {
		this.type = type;
	}

	public Class<T> getType() {
		return type;
	}

	/**
	 * Element class set by CacheFactory; used here only in log text.
	 */
	private Class<T> type;
	// 缓存的大小
	private Integer size = 0;
	// 过期时间ms
	private long timeout = 1500;
	// 缓存容器 : 不允许存放 null 值
	private final Map<Object, T> cache = new ConcurrentHashMap<>();
	/**
	 * Callback from the last init; while it is null, misses are not loaded and reInit only logs.
	 */
	private CallBack<T> defCallBack = null;
	/**
	 * Time of the last init or lazy reInit request, compared with timeout (1500 ms) to spot
	 * requests that come too close together.
	 */
	private long last_init_time = 0;
	/**
	 * Pending delayed reInit, if any; a request that comes too early cancels it, so the newer one
	 * replaces it.
	 */
	private Timer last_reInit_timer=null;

	/**
	 * Counts a key only when put replaced nothing; overwriting an existing key leaves the counter
	 * alone and still returns true.
	 */
	@Override
	public boolean add(Object key, T value) {
		synchronized (cache) {
			if (cache.put(key, value) == null) {
				size++;
			}
			logger.info("put object to cache: [key=" + key + ",value=" + value + "].");
		}
		return true;
	}

	@Override
	public boolean clear() {
		synchronized (cache) {
			cache.clear();
			size = 0;
			logger.info("cache cleared.");
		}
		return true;
	}

	/**
	 * On a miss, asks the init callback for a value and stores a non-null result, so the next get
	 * hits the map. A null key returns null without consulting the callback.
	 */
	@Override
	public T get(Object key) {
		if(key==null) {
			return null;
		}
		synchronized (cache) {
			T t = cache.get(key);
			if(t==null&&defCallBack!=null){
				t=defCallBack.notFoundValue(key);
				logger.debug("cache "+getType()+":[key="+key+"] not found!do CallBack,value is:"+t);
				if(t!=null) {
					add(key, t);
					logger.info("put object to  "+getType()+": [key=" + key + ",value=" + t + "].");
				}
			}
			return t;
		}
	}

	/**
	 * Unlike get(key), a miss returns the given callback's value without storing it.
	 */
	@Override
	public T get(Object key,CallBack<T> callBack) {
		synchronized (cache) {
			Object obj = cache.get(key);
			if (obj == null) {
				return callBack.notFoundValue(key);
			} else {
				return cache.get(key);
			}
		}
	}

	/**
	 * Copies the values so callers can iterate while the map changes.
	 */
	@Override
	public List<T> get() {
		synchronized (cache) {
			logger.info("get all cache:[size="+this.size()+"]");
			return new ArrayList<>(cache.values());
		}
	}

	/**
	 * Pages over the key order of a snapshot: end beyond the count is cut to it, and end before
	 * start returns null. For example, 12 keys with start 3 and end 8 give keys 3 to 7. Values go
	 * through get(key), so a key removed meanwhile is reloaded by the callback or yields null.
	 */
	@Override
	public List<T> get(int start, int end) {
		List<Object> keys = new ArrayList<Object>(cache.keySet());
		int width = end-start;
		if(width<0) {
			return null;
		}
		if(end>keys.size()) {
			end=keys.size();
		}
		// Because end is capped at the key count, a start past it moves back to keep the width,
		// e.g. 12 keys, start 15, end 20: end becomes 12, start 7; never below 0.
		if(start>end) {
			start=Math.max(end-width, 0);
		}
		List<Object> pageKeys = new ArrayList<Object>(keys.subList(start, end));
		List<T> values=new ArrayList<T>();
		for(Object key:pageKeys){
			values.add(get(key));
		}
		logger.debug("get cache:[start=" + start + ",end=" + end + "]");
		return values;
	}

	
	/**
	 * Returns whether the key was present; only then is the counter decreased.
	 */
	@Override
	public boolean remove(Object key) {
		boolean removed;
		synchronized (cache) {
			removed = cache.remove(key) != null;
			if (removed) {
				size--;
			}
			logger.debug("cache removed:[key="+key+"]");
		}
		return removed;
	}

	/**
	 * 初始化缓存
	 */
	public void init(CallBack<T> callBack){
		// Stored before onInit so that gets during or after filling can load misses through it;
		// last_init_time is set only once filling finishes.
		defCallBack=callBack;
		logger.debug("init cache:"+this.getClass());
		callBack.onInit(this);
		last_init_time = System.currentTimeMillis();
		logger.debug("init cache:"+this.getClass()+" success");
	}
	
	/**
	 * Non-lazy: clears and refills at once on the caller's thread. Lazy: schedules the same work
	 * on a new Timer thread after timeout ms. A request within timeout of the previous one cancels
	 * the still-pending timer, so such bursts end in a single refill.
	 */
	@Override
	public synchronized void reInit(boolean lazy) {
		if(!lazy) {
			if (defCallBack != null) {
				clear();
				defCallBack.onInit(this);
			}
			logger.info("reinit cache:"+this.getClass()+" success");
			return;
		}
		
		if (System.currentTimeMillis() - last_init_time < timeout) {
			if(last_reInit_timer!=null) {
				last_reInit_timer.cancel();
				last_reInit_timer=null;
			}
			logger.error("init cache:"+this.getClass()+",The time interval is too short.");
		}
		last_init_time = System.currentTimeMillis();

		// Inside the TimerTask, this refers to the task, so the cache is captured here.
		final Cache<T> thisCache=this;
		last_reInit_timer=new Timer();
		last_reInit_timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (defCallBack != null) {
					clear();
					defCallBack.onInit(thisCache);
				}
				logger.info("reinit cache:"+this.getClass()+" success");
				// Cancelling lets the Timer's thread end once this one-shot task has run.
				last_reInit_timer.cancel();
			}
		}, timeout);
	}

	/**
	 * Reads the map's own count rather than the size field.
	 */
	@Override
	public int size() {
		synchronized (size) {
			return cache.size();
		}
	}

	/**
	 * Searches a copy of all values; an empty condition map returns that copy whole.
	 */
	@Override
	public List<T> search(Map<String, Object> condition) {
		logger.debug("search cache...");
		return search.search(condition, get());
	}

	@Override
	public void reInit() {
		reInit(true);
	}

	/**
	 * Adds at once and removes the key after timeout ms on a new Timer thread, which the task
	 * cancels so the thread can end. The removal happens even if the key was re-added meanwhile,
	 * and the method always returns 1.
	 */
	@Override
	public int add(Object key, T value, long timeout) {
		add(key, value);
		Timer timer = new Timer();timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				remove(key);
				timer.cancel();
				
			}
		}, timeout);
		return 1;
	}

}
