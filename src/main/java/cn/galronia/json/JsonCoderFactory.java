/*
 * Holds the reflection caches the coders share: the declared fields and the Json annotations of
 * each class, keyed by fully qualified class name.
 */
package cn.galronia.json;

import cn.galronia.json.annotation.Json;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Json解析器工厂类,缓存相关反射对象
 */
public class JsonCoderFactory implements Serializable {
	private static final long serialVersionUID = 7800736872988683957L;
	/**
	 * Plain HashMap; JsonDecoder synchronizes on the map itself whenever it reads or writes it.
	 */
	public static final Map<String, Field[]> CLASS_FIELD_CACHE = new HashMap<String, Field[]>();
    public static final Map<String, Map<String, Json[]>> CLASS_JSON_CACHE = new HashMap<String, Map<String, Json[]>>();
}
