/*
 * Registers MemCache with the factory and asks it for a String cache. The init callback fills 500
 * entries, and the demo then times one lookup and one page lookup.
 */
package com.dralafen.mem.demo;

import com.dralafen.mem.MemCache;
import com.galronia.cache.CacheFactory;
import com.galronia.cache.itf.Cache;
import com.galronia.cache.itf.CallBack;

public class Demo {
	
	public static void main(String[] args) {
		CacheFactory.registCache(MemCache.class);
		Cache<String> cache1 = CacheFactory.getCache(String.class);
		cache1.init(new CallBack<String>() {
			@Override
			public void onInit(Cache<String> cache) {
				for (int i = 0; i < 500; i++) {
					cache.add(i, "test--"+i);
				}
			}
			@Override
			public String notFoundValue(Object key) {
				return null;
			}
		});
		long start = System.currentTimeMillis();
		System.out.println(cache1.get(0));
		long afterGet = System.currentTimeMillis();
		System.out.println(afterGet-start);
		// The cache holds 500 entries, so this range lies past the end. MemCache clamps it and
		// returns the last full window it can.
		System.out.println(cache1.get(4000,4500));
		long afterPage = System.currentTimeMillis();
		System.out.println(afterPage-afterGet);
	}
}
