/*
 * Collects key/value pairs into four separate maps, one per kind of condition; a repeated key
 * within one kind replaces the earlier value.
 */
package com.galronia.cache.itf;

import java.util.HashMap;
import java.util.Map;

public class Conditions {

	
	private final Map<String,Object> OR=new HashMap<String, Object>();
	private final Map<String,Object> AND=new HashMap<String, Object>();
	private final Map<String,Object[]> CONTAIN=new HashMap<String, Object[]>();
	private final Map<String,Object> NOT=new HashMap<String, Object>();

	public void or(String key,Object val) {
		OR.put(key, val);
	}
	public void and(String key,Object val) {
		AND.put(key, val);
	}
	public void contain(String key,Object val1,Object...val) {
		CONTAIN.put(key, val);
	}
	public void not(String key,Object val) {
		NOT.put(key, val);
	}
}
