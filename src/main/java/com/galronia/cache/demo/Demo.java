/*
 * Registers LocalCache, fills the Goods cache with 10000 items through the init callback, and
 * searches it twice for name goods_10. That item has key 11, because names use i and keys use i+1.
 * Both calls reach the same stored cache, and a missing key would be answered with a new_goods_
 * item.
 */
package com.galronia.cache.demo;

import com.galronia.cache.CacheFactory;
import com.galronia.cache.itf.Cache;
import com.galronia.cache.itf.CallBackAdapter;
import com.galronia.cache.local.LocalCache;

import java.util.HashMap;
import java.util.Map;

public class Demo {

	
	
	public static void main(String[] args) {
		
		CacheFactory.registCache(LocalCache.class);
		
		CacheFactory.getCache(Goods.class).init(new CallBackAdapter<Goods>() {
			@Override
			public void onInit(Cache<Goods> cache) {
				for(int i=0;i<10000;i++) {
					cache.add(i+1, new Goods(i+1,"goods_"+i));
				}
			}
			@Override
			public Goods notFoundValue(Object key) {
				return new Goods((int) key, "new_goods_"+key);
			}
		});
		
		
		Map<String, Object> condition = new HashMap<>();
		condition.put("name", "goods_10");
		System.out.println(CacheFactory.getCache(Goods.class).search(condition));
		System.out.println(CacheFactory.getCache(Goods.class).search(condition));
	}

	
}
