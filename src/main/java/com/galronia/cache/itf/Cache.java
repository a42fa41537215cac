/*
 * Contract for a keyed store of T values, with lookup, paging, map-based search and expiring adds.
 * Reinitialization goes through a CallBack that fills the cache and supplies values for missing
 * keys.
 */
package com.galronia.cache.itf;

import java.util.List;
import java.util.Map;

public interface Cache<T> {

	public T get(Object key);
	public T get(Object key,CallBack<T> callBack);
	public boolean add(Object key,T value);
	public boolean remove(Object key);
	public boolean clear();
	public List<T> get();
	public List<T> get(int start,int end);
	public List<T> search(Map<String,Object> condition);
	public void init(CallBack<T> callBack);
	public void reInit(boolean lazy);
	public void reInit();
	public int size();
	public int add(Object key, T value, long timeout) ;
	public void setType(Class<T> type);
	public Class<T> getType();
}
