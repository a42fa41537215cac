/*
 * Stateless reflection helpers. They build getter and setter names from field names, read a field
 * through its accessor or directly, convert strings to a target type, copy and print field values,
 * and compare values loosely. getValueByField and getSetMethodByField both rely on
 * getGetOrSetMethodByAttribute and findMethod. String2ObjectByType maps primitive type names to
 * wrapper classes before delegating to String2Obj, which hands dates to DateTimeUtils.
 */
package com.zh.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * 反射工具: 按字段取get/set方法, 字符串按类型转换, 对象复制与比较
 */
public class ClassUtil {

	/**
	 * These are matched with isAssignableFrom, so subclasses count too; for example,
	 * java.sql.Timestamp counts through Date.
	 */
	private static final Class<?>[] BASE_CLASSES = { String.class, Boolean.class, Character.class, Byte.class,
			Short.class, Integer.class, Long.class, Float.class, Double.class, BigDecimal.class, BigInteger.class,
			Date.class };

	/** 例如 ("get", "name") 得到 "getName" */
	public static String getGetOrSetMethodByAttribute(String prefix, String attribute) {
		// Only the first character is upper-cased, and an empty attribute makes substring(0, 1)
		// throw StringIndexOutOfBoundsException.
		return prefix + attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
	}

	/** 基本类型、包装类型、字符串、数字与日期 */
	public static boolean isBaseClass(Class<?> type) {
		// Primitives and enums count as base classes without consulting the list.
		if (type.isPrimitive() || type.isEnum())
			return true;
		for (Class<?> c : BASE_CLASSES) {
			if (c.isAssignableFrom(type))
				return true;
		}
		return false;
	}

	private static boolean isBooleanType(Class<?> type) {
		return type == boolean.class || type == Boolean.class;
	}

	/** 通过get(布尔为is)方法取值, 没有方法时直接读字段 */
	public static Object getValueByField(Object obj, Field field, Class<?> type) throws Exception {
		Method method = null;
		// For a boolean field named active, the order tried is isActive, then getActive, then a
		// method named active. A field already named isX skips the isIsX attempt and tries getIsX
		// next.
		if (isBooleanType(type) && !field.getName().startsWith("is")) {
			method = findMethod(obj.getClass(), getGetOrSetMethodByAttribute("is", field.getName()));
		}
		if (method == null) {
			method = findMethod(obj.getClass(), getGetOrSetMethodByAttribute("get", field.getName()));
		}
		if (method == null && isBooleanType(type)) {
			method = findMethod(obj.getClass(), field.getName());
		}
		if (method != null)
			return method.invoke(obj);
		// No public accessor was found, so the field is made accessible and read directly, even
		// when it is private.
		field.setAccessible(true);
		return field.get(obj);
	}

	private static Method findMethod(Class<?> type, String name, Class<?>... params) {
		try {
			// getMethod searches only public methods, inherited ones included, and a missing
			// method yields null instead of an exception.
			return type.getMethod(name, params);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/** 字段的set方法, 没有时返回null */
	public static Method getSetMethodByField(Class<?> type, Field field, Class<?> fieldType) {
		Method method = findMethod(type, getGetOrSetMethodByAttribute("set", field.getName()), fieldType);
		// For a boolean field named isOpen, setIsOpen is tried first and then setOpen.
		if (method == null && isBooleanType(fieldType) && field.getName().startsWith("is")) {
			method = findMethod(type, getGetOrSetMethodByAttribute("set", field.getName().substring(2)), fieldType);
		}
		return method;
	}

	public static Object String2ObjectByType(Object val, String typeName) throws Exception {
		// A non-string value is converted through toString first, so the Integer 5 becomes "5"; a
		// null value passes through as null.
		String value = val == null ? null : val.toString();
		// Primitive names map to wrapper classes. Any other name must be a fully qualified class
		// name that Class.forName can load, or ClassNotFoundException propagates to the caller.
		switch (typeName) {
		case "int":
			return String2Obj(value, Integer.class);
		case "long":
			return String2Obj(value, Long.class);
		case "short":
			return String2Obj(value, Short.class);
		case "byte":
			return String2Obj(value, Byte.class);
		case "float":
			return String2Obj(value, Float.class);
		case "double":
			return String2Obj(value, Double.class);
		case "boolean":
			return String2Obj(value, Boolean.class);
		case "char":
			return String2Obj(value, Character.class);
		default:
			return String2Obj(value, Class.forName(typeName));
		}
	}

	/**
	 * 字符串转为给定类型; 整数类型接受 "1.0" 这样的写法, 空串得到null
	 */
	public static Object String2Obj(String value, Class<?> type) {
		// null input comes back unchanged, and String or Object targets get the original untrimmed
		// text.
		if (value == null || type == null || type == String.class || type == Object.class)
			return value;
		// For every other type, blank text becomes null.
		if (value.trim().isEmpty())
			return null;
		String v = value.trim();
		// Parsing through BigDecimal lets "1.0" become 1. intValue drops the fraction, so "3.9"
		// gives 3, and it keeps only the low 32 bits of values outside the int range.
		if (type == Integer.class || type == int.class)
			return new BigDecimal(v).intValue();
		if (type == Long.class || type == long.class)
			return new BigDecimal(v).longValue();
		if (type == Short.class || type == short.class)
			return new BigDecimal(v).shortValue();
		if (type == Byte.class || type == byte.class)
			return new BigDecimal(v).byteValue();
		if (type == Double.class || type == double.class)
			return Double.valueOf(v);
		if (type == Float.class || type == float.class)
			return Float.valueOf(v);
		if (type == BigDecimal.class)
			return new BigDecimal(v);
		if (type == BigInteger.class)
			return new BigDecimal(v).toBigInteger();
		// Boolean.valueOf returns true only for "true" in any case, so "yes" or "1" become false.
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(v);
		// This uses the untrimmed value, so " x" yields a space rather than x.
		if (type == Character.class || type == char.class)
			return value.charAt(0);
		// The result is null when none of DateTimeUtils' formats matches the text.
		if (Date.class.isAssignableFrom(type))
			return DateTimeUtils.formatUnknownString2Date(v);
		// Any type not handled above gets the untrimmed string back.
		return value;
	}

	/** 把 from 的字段值(不含static/final)复制到 to */
	public static void copyObject(Object to, Object from) throws Exception {
		// The loop walks from from's class up to, but not including, Object, so inherited fields
		// are copied as well. to must have those same fields, since Field.set on an unrelated
		// object throws IllegalArgumentException. Values are assigned by reference, so mutable
		// field values end up shared between the two objects.
		for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
					continue;
				field.setAccessible(true);
				field.set(to, field.get(from));
			}
		}
	}

	/** 数字按数值比较, 其它按equals或字符串比较 */
	public static boolean equals(Object a, Object b) {
		// Two nulls are equal, and null is never equal to a non-null value.
		if (a == null || b == null)
			return a == b;
		if (a.equals(b))
			return true;
		// Both sides are compared as BigDecimal, so the Integer 1, the Double 1.0 and the string
		// "1.00" all count as equal.
		if (StringUtil.isNumber(a) && StringUtil.isNumber(b))
			return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim())) == 0;
		// The last resort compares string forms, so Boolean true and "true" are equal.
		return a.toString().equals(b.toString());
	}

	/** 类名加各字段的值, 例如 WebSite{title=..., charset=...} */
	public static String toString(Object obj) {
		if (obj == null)
			return "null";
		StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName()).append("{");
		String sep = "";
		// The class's own fields are listed first, then those of each superclass in turn; static
		// fields are left out.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				// A field that cannot be read is skipped silently and does not add a separator.
				try {
					field.setAccessible(true);
					sb.append(sep).append(field.getName()).append("=").append(field.get(obj));
					sep = ", ";
				} catch (Exception e) {
				}
			}
		}
		return sb.append("}").toString();
	}
}
