/*
 * Builds a lookup from field name to the annotations of one given type on that field.
 */
package cn.galronia.json.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 注解工具
 */
public class AnnotationUtil {

	/**
	 * 字段名到该字段上给定类型注解的映射, 没有该注解的字段不在其中
	 */
	public static <A extends Annotation> Map<String, A[]> getAnnotationsMapByFields(Field[] fields, Class<A> type) {
		Map<String, A[]> map = new HashMap<String, A[]>();
		for (Field field : fields) {
			// getAnnotationsByType also unwraps repeatable containers, so a field can map to
			// several annotations.
			A[] annotations = field.getAnnotationsByType(type);
			if (annotations.length > 0)
				map.put(field.getName(), annotations);
		}
		return map;
	}
}
