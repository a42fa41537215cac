/*
 * Describes one table column: its name, Java type, length, null rule, default value, remark, short
 * name, and primary-key and select/insert/update flags, plus the value to write. All of these
 * except type and value carry level-1 @Json. equals and hashCode both work on the name alone,
 * ignoring case, so Field objects can serve as set members or map keys by column name.
 */
package com.db.create;

import cn.galronia.json.annotation.Json;

import java.io.Serializable;

/**
 * 表的字段: 字段定义(名称、类型、长度、是否非空、默认值、注释)以及要写入的值
 * 字段名不区分大小写, 名称相同即为同一字段
 */
public class Field<T> implements Serializable {
	private static final long serialVersionUID = -6315428466473215806L;
	@Json(level = 1)
	private String name;
	private Class<?> type;
	@Json(level = 1)
	private int length = 256;
	@Json(level = 1)
	private boolean notNull;
	@Json(level = 1)
	private T defaultValue;
	@Json(level = 1)
	private String remark;
	@Json(level = 1)
	private String shortName;
	@Json(level = 1)
	private boolean pk;
	@Json(level = 1)
	private boolean canSelect = true;
	@Json(level = 1)
	private boolean canInsert = true;
	@Json(level = 1)
	private boolean canUpdate = true;
	private T value;

	/**
	 * This short form leaves length at 256, notNull false and defaultValue null.
	 */
	public Field(String name, Class<?> type, String remark) {
		this.name = name;
		this.type = type;
		this.remark = remark;
	}

	/**
	 * Delegates name, type and remark to the three-argument constructor, then replaces the length,
	 * null rule and default.
	 */
	public Field(String name, Class<?> type, int length, boolean notNull, T defaultValue, String remark) {
		this(name, type, remark);
		this.length = length;
		this.notNull = notNull;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public String getRemark() {
		return remark;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public boolean isPk() {
		return pk;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public boolean isCanSelect() {
		return canSelect;
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}

	public boolean isCanInsert() {
		return canInsert;
	}

	public void setCanInsert(boolean canInsert) {
		this.canInsert = canInsert;
	}

	public boolean isCanUpdate() {
		return canUpdate;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		// A field with a null name equals nothing, not even itself. The instanceof check accepts a
		// Field with any type argument.
		if (!(obj instanceof Field) || name == null) {
			return false;
		}
		return name.equalsIgnoreCase(((Field<?>) obj).getName());
	}

	@Override
	public int hashCode() {
		// Upper-casing gives names that differ only in case, such as id and ID, the same hash, in
		// step with equals; a null name hashes to 0.
		return name == null ? 0 : name.toUpperCase().hashCode();
	}
}
