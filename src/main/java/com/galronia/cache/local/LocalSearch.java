package com.galronia.cache.local;

import com.galronia.cache.CacheFactory;
import com.galronia.cache.itf.Search;
import com.zh.base.utils.ClassUtil;
import com.zh.base.utils.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches objects by reading attributes through getters, reflection lookups being cached in the
 * default caches.
 */
public class LocalSearch<T> implements Search<T> {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * @param conditions
	 * 				value:example:%abc% [there % means like]
	 * 				key:example:idGT  [there GT means >]
	 * 				key:example:idLT  [there LT means <]
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<T> search(Map<String, Object> conditions, List<T> old) {
		logger.debug("search:::conditions:"+conditions);
		Map<String, Object> conditions_tmp=new HashMap<>(conditions);
		
		
		// An empty condition map returns every item unfiltered.
		if (conditions_tmp.isEmpty())
			return old;
		List<T> list = new ArrayList<T>();
		// record error search
		Map<String, Integer> errorNumbers = new HashMap<String, Integer>();

		// Each key keeps only the items that passed the keys before it, so an item must match
		// every key: the effect is an AND across keys.
		for (String key : conditions_tmp.keySet()) {
			Object v = conditions_tmp.get(key);
			Integer errorNumber = errorNumbers.get(key);
			if (errorNumber == null) {
				errorNumber = 1;
			}
			if (errorNumber > 3) {
				continue;
			}
			for (T t : old) {
				try {
					if (comp(key,v,t)) {
						list.add(t);
					}
				} catch (Exception e) {
					// An item on which the key throws (e.g. a null attribute under a like-pattern)
					// does not match; the rest of the list is still checked.
					errorNumbers.put(key, errorNumber++);
					logger.debug("search error!key:" + key + ",value=" + v + ",The retry number=" + (3 - errorNumber));
					continue;
				}
			}
			old = list;
			list = new ArrayList<T>();
		}
		return old;
	}

	/*
	 * key may join several attribute names with " or " / " and ",
	 * each of them compared against the same value
	 */
	@SuppressWarnings("unchecked")
	private boolean comp(String key, Object value, T obj) throws Exception {
		// Suffixes are checked first, so "aGT or bGT" splits on "or" never; only the last part
		// keeps its suffix meaning.
		if (key.endsWith("GT")) {
			key = key.substring(0, key.length() - 2);
			Object val = getValueByAttribute(key, obj);
			if (StringUtil.toDouble( val) > StringUtil.toDouble( value)) {
				return true;
			}
			return false;
		}
		if (key.endsWith("LT")) {
			key = key.substring(0, key.length() - 2);
			Object val = getValueByAttribute(key, obj);
			if (StringUtil.toDouble(val) < StringUtil.toDouble( value)) {
				return true;
			}
			return false;
		}
		// Each part of "a or b" is compared with the same value, e.g. {"name or code": "x"}
		// matches when either equals x.
		if (key.contains(" or ")) {
			String[] parts = key.split(" or ");
			boolean isTrue = false;
			for (String part : parts) {
				if (comp(part, value, obj)) {
					isTrue = true;
					break;
				}
			}
			return isTrue;
		}
		if (key.contains(" and ")) {
			String[] parts = key.split(" and ");
			boolean isTrue = true;
			for (String part : parts) {
				if (!comp(part, value, obj)) {
					isTrue = false;
					break;
				}
			}
			return isTrue;
		}
		Object val = getValueByAttribute(key, obj);
		String pattern = String.valueOf(value);
		String cval = pattern;
		// "%abc%" means contains, "%abc" ends with, "abc%" starts with; a null attribute value
		// throws here.
		if (pattern.startsWith("%")) {
			cval = cval.substring(1);
			if (pattern.endsWith("%")) {
				cval = cval.substring(0, cval.length() - 1);
				return val.toString().contains(cval);
			} else {
				return val.toString().endsWith(cval);
			}
		} else {
			if (pattern.endsWith("%")) {
				cval = cval.substring(0, cval.length() - 1);
				return val.toString().startsWith(cval);
			}
		}
		return ClassUtil.equals(val, value);
	}


	/**
	 * 
	 * 根据类的属性，返回其get方法的返回值
	 * 
	 * @return value
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Object getValueByAttribute(String aname, Object obj) throws Exception {
		if (obj == null)
			return null;
		if (!aname.contains(".")) {
			if (obj instanceof Map) {
				return ((Map<String, Object>) obj).get(aname);
			} else {

				Field field = null;
				try {
					// Fields are cached per class and name; a missing field leaves field null and
					// a get-prefixed getter is used.
					field = CacheFactory.getCache(Field.class, true)
							.get(obj.getClass().getName() + "_" + aname);
					if (field == null) {
						// A field declared in a superclass is looked up there.
						for (Class<?> c = obj.getClass(); field == null; c = c.getSuperclass()) {
							try {
								field = c.getDeclaredField(aname);
							} catch (NoSuchFieldException e) {
								if (c.getSuperclass() == null)
									throw e;
							}
						}
						CacheFactory.getCache(Field.class, true)
								.add(obj.getClass().getName() + "_" + aname, field);
					}
				} catch (Exception e) {
				}
				String methodName="";
				// Boolean fields use an is-getter, or the name itself when it already starts with
				// "is".
				if (field!=null&&(field.getType().equals(Boolean.class)||field.getType().equals(boolean.class)) ) {
					if(aname.startsWith("is")){
						methodName = aname;
					}else {
						methodName = ClassUtil.getGetOrSetMethodByAttribute("is", aname);
					}
				} else {
					methodName = ClassUtil.getGetOrSetMethodByAttribute("get", aname);
				}
				Method method = null;
				if((method= CacheFactory.getCache(Method.class, true).get(obj.getClass().getName()+"_"+methodName))==null){
					method=obj.getClass().getMethod(methodName);
					CacheFactory.getCache(Method.class, true).add(obj.getClass().getName()+"_"+methodName,method);
				}
				
				return method.invoke(obj);
			}
		} else {
			// "a.b.c" reads a, then resolves "b.c" against that; a null in between returns null.
			String first = aname.split("[.]")[0];
			Object firstValue = null;
			if (obj instanceof Map) {
				firstValue = ((Map<String, Object>) obj).get(first);
			} else {
				firstValue = getValueByAttribute(first, obj);
			}
			// Examples:a.b
			String rest = aname.substring(aname.indexOf(".") + 1, aname.length());
			return getValueByAttribute(rest, firstValue);
		}
	}
}
