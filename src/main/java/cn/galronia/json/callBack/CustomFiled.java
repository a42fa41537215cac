/*
 * A callback whose method returns extra fields for a value, or null here.
 */
package cn.galronia.json.callBack;

import java.util.Map;

/**
 * 自定义解析字段的回调
 * @param <T>
 */
public class CustomFiled<T> {
	public Map<String, Object> getCustomFiled(T value) {
		return null;
	};
}
