/*
 * Filters a list of items by a map of conditions and returns the matches.
 */
package com.galronia.cache.itf;

import java.util.List;
import java.util.Map;

public interface Search<T> {

	public List<T> search(Map<String, Object> conditions, List<T> old);
}
