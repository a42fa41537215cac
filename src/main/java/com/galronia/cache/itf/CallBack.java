/*
 * Supplies a value for a missing key and fills a cache on initialization.
 */
package com.galronia.cache.itf;

public interface CallBack<T> {

	public T notFoundValue(Object key);
	public void onInit(Cache<T> cache);
}
