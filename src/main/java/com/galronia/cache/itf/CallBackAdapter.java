/*
 * No-op CallBack: it fills nothing and answers every miss with null.
 */
package com.galronia.cache.itf;

public class CallBackAdapter<T> implements CallBack<T> {

	@Override
	public T notFoundValue(Object key) {
		
		return null;
	}

	@Override
	public void onInit(Cache<T> cache) {
	}

}
