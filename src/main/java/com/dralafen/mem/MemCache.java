package com.dralafen.mem;

import com.alisoft.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.alisoft.xplatform.asf.cache.memcached.client.SockIOPool;
import com.galronia.cache.itf.Cache;
import com.galronia.cache.itf.CallBack;
import com.galronia.cache.itf.Search;
import com.galronia.cache.local.LocalSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Memcached-backed cache that keeps a local list of its own keys, which is needed for paging,
 * listing all values and searching.
 */
public class MemCache<T> implements Cache<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(MemCache.class);
	/**
	 * One client and one socket pool are shared by every instance and every type, and are set up
	 * once when the class loads.
	 */
	protected static final MemCachedClient mcc = new MemCachedClient();
	private final static MemConfig CONFIG = new MemConfig();
	static {
		LOGGER.info("init MemCache Pool.");
		// 获取socke连接池的实例对象
		SockIOPool pool = SockIOPool.getInstance();
		// 设置服务器信息
		pool.setServers(CONFIG.getServers());
		pool.setWeights(CONFIG.getWeights());

		// 设置初始连接数、最小连接数、最大连接数、最大处理时间
		pool.setInitConn(CONFIG.getIniConn());
		pool.setMinConn(CONFIG.getMinConn());
		pool.setMaxConn(CONFIG.getMaxConn());
		pool.setMaxIdle(CONFIG.getMaxIdle());

		// 设置连接池守护线程的睡眠时间
		pool.setMaintSleep(CONFIG.getMaintSleep());

		// 设置TCP参数，连接超时
		pool.setNagle(CONFIG.isNagle());
		pool.setSocketTO(CONFIG.getSocketTO());
		pool.setSocketConnectTO(CONFIG.getSocketConnectTO());

		// 初始化连接池
		pool.initialize();

		// 压缩设置，超过指定大小的都压缩
		mcc.setCompressEnable(CONFIG.isCompressEnable());
		mcc.setCompressThreshold(CONFIG.getCompressThreshold());
		LOGGER.info("init MemCache Pool is complete!");
	}

	private final Search<T> search = new LocalSearch<T>();
	private Class<T> type;
	private int size;

	private List<String> keys = null;
	private CallBack<T> defCallBack = null;
	/**
	 * These fields are set here but never read in this class.
	 */
	private long last_init_time = 0L;
	private Timer last_reInit_timer = null;

	public MemCache() {
		loadKey();
	}

	/**
	 * Rebuilds the key list from a dump of every key on the servers, keeping only keys with this
	 * type's prefix. When type is still null the prefix is empty, so every server key is kept.
	 */
	private void loadKey() {
		LOGGER.info("init MemCache instance ");
		keys = new ArrayList<String>();
		List<String> allKey = getKeysForMap();
		String keyStart = createKey("");
		System.out.println(keyStart);
		for (String key : allKey) {
			if (key.startsWith(keyStart)) {
				keys.add(key);
			}
		}
		LOGGER.info(new StringBuilder("init MemCache is complete, keys size :").append(keys.size()).toString());
	}

	@Override
	public boolean add(Object key, T value) {
		String key_ = createKey(key);
		// The key is recorded only when memcached takes the add; a refused add (the key already
		// exists) leaves the list as it is.
		boolean added = mcc.add(key_, value);
		if (added) {
			keys.add(key_);
		}
		return added;
	}

	@Override
	public int add(Object key, T value, long timeout) {
		String key_ = createKey(key);
		// The timeout is in milliseconds from now. The key is recorded only when the add is taken;
		// 1 is always returned.
		if (mcc.add(key_, value, new Date(System.currentTimeMillis() + timeout))) {
			keys.add(key_);
		}
		return 1;
	}

	@Override
	public boolean clear() {
		// Only this cache's keys are deleted, so entries of other types stay on the server.
		for (String key_ : keys) {
			mcc.delete(key_);
		}
		keys.clear();
		return true;
	}

	@Override
	public T get(Object key) {
		return (T) mcc.get(createKey(key));
	}

	@Override
	public T get(Object key, CallBack<T> callBack) {
		Object val = mcc.get(createKey(key));
		if (val == null && callBack != null) {
			val = callBack.notFoundValue(key);
		}
		return (T) val;
	}

	@Override
	public List<T> get() {
		List<T> data = new ArrayList<T>();
		// The client returns no array at all for an empty key list.
		if (keys.isEmpty()) {
			return data;
		}
		// The values come back in the order of the key list; a key that has expired or was evicted
		// yields a null entry.
		Object[] array = mcc.getMultiArray(keys.toArray(new String[0]));
		for (Object obj : array) {
			data.add((T) obj);
		}
		return data;
	}

	@Override
	public List<T> get(int start, int end) {
		// The range is half open, [start, end). An end past the size is clamped; if start then
		// exceeds end, start is moved back to keep the window width, but not below 0. For
		// example, with 500 keys and (4000,4500), end becomes 500 and start becomes 0, which
		// returns keys 0 to 499.
		int width = end - start;
		if (width < 0) {
			return null;
		}
		if (end > keys.size()) {
			end = keys.size();
		}
		if (start > end) {
			start = Math.max(end - width, 0);
		}
		List<String> pageKeys = new ArrayList<String>(keys.subList(start, end));
		List<T> values = new ArrayList<T>();
		// 去掉类型前缀后再按原始key取值
		String prefix = createKey("");
		for (String key : pageKeys) {
			// The stored key already carries the type prefix, and get adds the prefix again, so it
			// is stripped here first.
			String plainKey = key.substring(prefix.length());
			values.add(get(plainKey));
		}
		return values;
	}

	@Override
	public void init(CallBack<T> callBack) {
		this.defCallBack = callBack;
		// Keys are reloaded before onInit runs, so anything the callback adds is appended to a
		// fresh list.
		loadKey();
		callBack.onInit(this);
		last_init_time = System.currentTimeMillis();
	}

	@Override
	public void reInit() {

	}

	@Override
	public boolean remove(Object key) {
		String key_ = createKey(key);
		keys.remove(key_);
		return mcc.delete(key_);
	}

	@Override
	public void reInit(boolean lazy) {

	}

	@Override
	public List<T> search(Map<String, Object> condition) {
		return search.search(condition, get());
	}

	@Override
	public int size() {
		// Counts the local key list.
		return keys.size();
	}

	private String createKey(Object key) {
		String key_ = key.toString();
		if (this.type == null) {
			return key_;
		}
		String className = type.getName();
		// A CGLIB proxy class name is cut back to the real class name, so a proxy and its target
		// share the same key prefix.
		if(className.contains("$$EnhancerByCGLIB$$")) {
			className = className.substring(0, className.indexOf("$$EnhancerByCGLIB$$"));
		}
		// Key format is "<className>__<key>". For example, String with key 5 gives
		// "java.lang.String__5".
		return new StringBuilder(className).append("__").append(key_).toString();
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	@Override
	public void setType(Class<T> type) {
		// The constructor listed every server key, the type being unknown then; a new type
		// lists its own keys only.
		if (type != this.type) {
			this.type = type;
			loadKey();
		}
	}

	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private synchronized static List<String> getKeysForMap() {
		List<String> keys = new ArrayList<String>();
		Map<String, Map<String, String>> statsItems = mcc.statsItems();
		Map<String, String> statsItems_sub = null;
		String statsItems_sub_key = null;
		int items_number = 0;
		String server = null;
		Map<String, Map<String, String>> statsCacheDump = null;
		Map<String, String> statsCacheDump_sub = null;
		String statsCacheDumpsub_key = null;

		for (Iterator iterator = statsItems.keySet().iterator(); iterator.hasNext();) {
			server = (String) iterator.next();
			statsItems_sub = statsItems.get(server);
			for (Iterator iterator_item = statsItems_sub.keySet().iterator(); iterator_item.hasNext();) {
				statsItems_sub_key = (String) iterator_item.next();
				if (statsItems_sub_key.toUpperCase().startsWith("items:".toUpperCase())
						&& statsItems_sub_key.toUpperCase().endsWith(":number".toUpperCase())) {
					items_number = Integer.parseInt(statsItems_sub.get(statsItems_sub_key).trim());
					statsCacheDump = mcc.statsCacheDump(new String[] { server },
							Integer.parseInt(statsItems_sub_key.split(":")[1].trim()), items_number);
					Iterator statsCacheDump_iterator = statsCacheDump.keySet().iterator();
					while (statsCacheDump_iterator.hasNext()) {
						statsCacheDump_sub = statsCacheDump.get(statsCacheDump_iterator.next());
						for (Iterator iterator_keys = statsCacheDump_sub.keySet().iterator(); iterator_keys
								.hasNext();) {
							statsCacheDumpsub_key = (String) iterator_keys.next();
							keys.add(statsCacheDumpsub_key);
						}
					}
				}
			}
		}
		return keys;
	}
}
