/*
 * Mutable column heading descriptor holding a field name, the text shown for it and the field's
 * type.
 */
package com.taldatec.creator;

/**
 * 题头: 字段名, 显示的头部文字与字段类型
 */
public class Header {

	private String field;
	private String header;
	private Class<?> type;

	/**
	 * Without explicit text the field name doubles as the heading, so new Header("age",
	 * Integer.class) shows age.
	 */
	public Header(String field, Class<?> type) {
		this(field, field, type);
	}

	public Header(String field, String header, Class<?> type) {
		this.field = field;
		this.header = header;
		this.type = type;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}
}
