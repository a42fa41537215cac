/*
 * List helpers that compare elements with equals. findObjectInList returns the first non-null
 * element equal to the argument, or null. removeRepeat deduplicates a list in place.
 */
package com.zh.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具, 元素比较使用equals
 */
public class ListUtil {

	public static <T> T findObjectInList(List<T> list, Object obj) {
		if (list == null)
			return null;
		for (T t : list) {
			if (t != null && t.equals(obj))
				return t;
		}
		return null;
	}

	/** 去除重复元素, 保留第一次出现的 */
	public static <T> void removeRepeat(List<T> list) {
		List<T> result = new ArrayList<T>();
		for (T t : list) {
			// Each contains call scans the result list, so the work grows with the square of the
			// list size; repeated nulls are collapsed too.
			if (!result.contains(t))
				result.add(t);
		}
		list.clear();
		list.addAll(result);
	}
}
