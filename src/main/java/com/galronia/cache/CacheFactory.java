/*
 * Hands out one shared cache per element class, kept in a static map keyed by the class name and
 * guarded by that map's lock. The implementation comes from registCache and falls back to
 * LocalCache when none is set. The isDefault variant keeps a separate LocalCache per class under a
 * suffixed key.
 */
package com.galronia.cache;

import com.galronia.cache.itf.Cache;
import com.galronia.cache.local.LocalCache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {
	private static Class<? extends Cache<?>> cacheType = null;
	
	/**
	 * Affects only caches created afterwards; caches already stored keep the implementation they
	 * were built with.
	 */
	public static <T extends Cache<?>>  void registCache(Class<T> cacheType) {
		synchronized (CACHE_STORE) {
			CacheFactory.cacheType = cacheType;
		}
	}
	
	private static final Map<String,Cache<?>> CACHE_STORE = new HashMap<>();
	/**
	 * Returns the stored cache, or builds one through the no-arg constructor and stores it; a
	 * failure to build is rethrown as IllegalStateException.
	 */
	public static <T> Cache<T> getCache(Class<T> type){
		synchronized (CACHE_STORE) {
			Cache<T> cached = (Cache<T>) CACHE_STORE.get(type.getName());
			if(cached==null) {
				try {
					if(cacheType==null) {
						cacheType=(Class<? extends Cache<?>>) (Class<?>) LocalCache.class;
					}
					cached = (Cache<T>) cacheType.newInstance();
					cached.setType(type);
				}catch (Exception e) {
					throw new IllegalStateException("cannot create cache " + cacheType, e);
				}
			}
			cached.setType(type);
			if(cached!=null) {
				CACHE_STORE.put(type.getName(),cached);
			}
			return cached;
		}
	}
	/**
	 * With isDefault false this is plain getCache(type); otherwise it always uses a LocalCache
	 * stored apart from the registered kind, so both can exist for one class.
	 */
	public static <T> Cache<T> getCache(Class<T> type,boolean isDefault){
		if(!isDefault) {
			return getCache(type);
		}
		synchronized (CACHE_STORE) {
			Cache<T> cached = (Cache<T>) CACHE_STORE.get(type.getName()+"$$defaultCache");
			if(cached==null) {
				try {
					cached = new LocalCache<T>();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			cached.setType(type);
			if(cached!=null) {
				CACHE_STORE.put(type.getName()+"$$defaultCache",cached);
			}
			return cached;
		}
	}
}
