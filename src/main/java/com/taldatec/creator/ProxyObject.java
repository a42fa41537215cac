/*
 * Holds a record as a CGLIB-generated subclass of itself, with one bean property per field, plus
 * two side maps: headers maps a field name to its Header, and datas maps a field name to its
 * value. addValue fills the side maps, and create turns them into a new generated instance through
 * ProxyCreator. Reads go through fields, which finds the generated properties by their name
 * prefix, and through getValue. toMap flattens both the properties and the side-map entries for
 * JSON output.
 */
package com.taldatec.creator;

import cn.galronia.json.JsonEncoder;
import com.zh.base.utils.DateTimeUtils;

import com.galronia.cache.local.LocalSearch;
import com.zh.base.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyObject implements Serializable {

	private static final long serialVersionUID = -1724002264487222618L;

	private Map<String, Header> headers = new HashMap<String, Header>();

	private Map<String, Object> datas = new HashMap<String, Object>();

	/**
	 * For a field "age" this also records "age_header" as a String entry holding the header's
	 * getHeader value. A field already ending in "_header" gets no companion entry.
	 */
	public void addValue(Header header, Object value) {
		headers.put(header.getField(), header);
		if (!header.getField().endsWith("_header")) {
			headers.put(header.getField() + "_header", new Header(header.getField()
					+ "_header", "", String.class));
			datas.put(header.getField() + "_header", header.getHeader());
		}
		datas.put(header.getField(), value);
	}

	/**
	 * Starts from the side-map headers and adds one Header per generated property, typed by its
	 * current value's class. A property whose value is null throws on getClass, and the empty
	 * catch skips it. Only values in datas are copied into the new instance.
	 */
	public ProxyObject create() {
		List<Header> list = new ArrayList<Header>(headers.values());
		for (String f : this.fields()) {
			try {
				list.add(new Header(f, this.getValue(f).getClass()));
			} catch (Exception e) {
			}
		}
		return ProxyCreator.createProxy(list, datas);
	}

	public String getHeader(String field) {
		return (String) this.getValue(field + "_header");
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(String field) {

		try {

			// A name that is not a generated property returns null, and so does every entry held
			// only in the side maps. A failure inside LocalSearch is printed and also gives null.
			if (!StringUtil.containObjInArr(this.fields(), field))
				return null;

			return (T) LocalSearch.getValueByAttribute(field, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 自定义成员对象
	 * @return
	 */
	public String[] fields() {

		// Only generated subclasses declare these fields; a plain ProxyObject has none.
		Field[] declaredFields = this.getClass().getDeclaredFields();
		List<String> names = new ArrayList<String>();
		for (Field field : declaredFields) {
			String name = field.getName();
			// A CGLIB property field named "$cglib_prop_age" yields "age".
			if (name.contains("$cglib_prop_")) {
				name = name.substring("$cglib_prop_".length(), name.length());
				names.add(name);
			}
		}

		return names.toArray(new String[0]);

	}

	@Override
	public String toString() {
		return JsonEncoder.getInstance(Map.class).encode(toMap());
	}

	/**
	 * Property values are converted for output: a Clob is read whole (its positions start at 1),
	 * nested objects and lists become maps, a Date is formatted, and null or the text "null"
	 * becomes "". Property keys are lowercased, so "Name" is stored as "name". Side-map entries
	 * are written afterwards under their original case with raw values, so they overwrite a
	 * property that shares the same key.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String field : this.fields()) {
			Object val = this.getValue(field);

			if (val instanceof Clob) {
				Clob clob = (Clob) val;
				try {
					val = clob.getSubString(1, (int) clob.length());
				} catch (Exception e) {
					e.printStackTrace();
					val = null;
				}
			}

			if (val instanceof ProxyObject) {
				val = ((ProxyObject) val).toMap();
			}

			if (val instanceof ProxyObjectList) {
				val = ((ProxyObjectList) val).toMapList();
			}

			if (val instanceof Date) {
				val = DateTimeUtils.format((Date) val, "yyyy-MM-dd HH:mm:ss");
			}

			if (val == null || "null".equals(val)) {
				val = "";
			}

			map.put(field.toLowerCase(), val);
		}

		for (String k : headers.keySet()) {
			Object custom = datas.get(k);

			if (custom instanceof ProxyObject) {
				custom = ((ProxyObject) custom).toMap();
			}

			if (custom instanceof ProxyObjectList) {
				custom = ((ProxyObjectList) custom).toMapList();
			}

			map.put(headers.get(k).getField(), custom);
		}

		return map;
	}

	public Map<String, Object> getDatas() {
		return datas;
	}

	public void setDatas(Map<String, Object> datas) {
		this.datas = datas;
	}

}
