package com.alisoft.xplatform.asf.cache.memcached.client;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the alisoft memcached client, which is not served: only the members MemCache calls,
 * each handed on to the Whalin client (com.whalin:Memcached-Java-Client) on the default pool.
 */
public class MemCachedClient {

	private final com.whalin.MemCached.MemCachedClient client = new com.whalin.MemCached.MemCachedClient();

	/**
	 * The Whalin 3.x client has no compression (its setter throws UnsupportedOperationException), so
	 * the compression settings are accepted and values are stored uncompressed.
	 */
	public void setCompressEnable(boolean compressEnable) {
	}

	/**
	 * Ignored as well. Unlike the alisoft client, values above the threshold stay uncompressed.
	 */
	public void setCompressThreshold(long compressThreshold) {
	}

	public boolean add(String key, Object value) {
		return client.add(key, value);
	}

	public boolean add(String key, Object value, Date expiry) {
		return client.add(key, value, expiry);
	}

	public Object get(String key) {
		return client.get(key);
	}

	public Object[] getMultiArray(String[] keys) {
		return client.getMultiArray(keys);
	}

	public boolean delete(String key) {
		return client.delete(key);
	}

	public boolean flushAll() {
		return client.flushAll();
	}

	public Map<String, Map<String, String>> statsItems() {
		return client.statsItems();
	}

	public Map<String, Map<String, String>> statsCacheDump(String[] servers, int slabNumber, int limit) {
		return client.statsCacheDump(servers, slabNumber, limit);
	}
}
