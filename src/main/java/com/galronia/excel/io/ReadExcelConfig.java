/*
 * Turns the cell stream from ExcelApi.read into objects of one type. before starts a new object
 * whenever the row index changes and hands the finished one to endRow. success maps each cell
 * through its header to a field, converts the value, then either sets it or keeps it as a pending
 * list element. Calls must come in the order setType, then before and success for each cell, then
 * getList, as ExcelIO.read does.
 */
package com.galronia.excel.io;

import com.galronia.excel.annotation.Excel;
import com.galronia.excel.callback.ObjcetCreater;
import com.zh.base.utils.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入Excel的配置: 列头对应字段(Excel注解的headerName, 默认字段名), 每一行数据生成一个对象;
 * 自定义类型的字段由对应类型的 ObjcetCreater 创建.
 * 列表字段(如 List&lt;User&gt;)的每个单元格生成一个元素; 除列表字段外都为空的行, 其列表元素加入上一行的对象.
 * @class ReadExcelConfig
 */
public abstract class ReadExcelConfig<T> extends ExcelIOConfig {
	private Map<Class<?>, ObjcetCreater<?>> creaters = new HashMap<Class<?>, ObjcetCreater<?>>();
	private Class<T> type;
	/**
	 * 列头 -> 字段
	 */
	private Map<String, Field> headers = new HashMap<String, Field>();
	private List<T> list = new ArrayList<T>();
	/**
	 * 当前行的对象
	 */
	private T nowObj;
	private int nowRow = -1;
	/**
	 * 当前行是否有列表字段以外的值
	 */
	private boolean rowHasValue;
	/**
	 * 当前行列表字段的元素: {字段, 元素}
	 */
	private List<Object[]> rowItems = new ArrayList<Object[]>();

	/**
	 * @param creaters 自定义类型的对象创建器
	 */
	public ReadExcelConfig(ObjcetCreater<?>... creaters) {
		for (ObjcetCreater<?> creater : creaters) {
			// Creators are keyed by type, so a later creator for the same class replaces an
			// earlier one.
			this.creaters.put(creater.getType(), creater);
		}
	}

	/**
	 * 列头找不到对应的字段时
	 * @param header 列头
	 * @param val 单元格的值
	 * @param nowObj 当前行的对象
	 */
	public abstract void headerNotFound(String header, Object val, T nowObj);

	/**
	 * 设置每一行生成的对象类型, 清空之前读取的结果
	 * @param type
	 */
	public void setType(Class<T> type) {
		this.type = type;
		headers.clear();
		for (Field field : ExcelIO.getFields(type)) {
			// Fields that share a header name collide, and the one sorted later wins.
			headers.put(ExcelIO.getHeaderName(field), field);
		}
		// A new list is made rather than clearing the old one, so a list returned by an earlier
		// getList stays intact.
		list = new ArrayList<T>();
		nowObj = null;
		nowRow = -1;
		rowItems.clear();
	}

	/**
	 * 读取的结果, 每一行数据一个对象
	 * @return
	 */
	public List<T> getList() {
		// Flushes the last row, because otherwise endRow only runs when before sees a new row
		// index. A second getList adds nothing, since endRow returns at once while nowObj is null.
		endRow();
		nowObj = null;
		nowRow = -1;
		return list;
	}

	@Override
	public Object before(int row, int col) {
		super.before(row, col);
		// The first cell of a new row index closes the previous row, so cells must arrive grouped
		// by row.
		if (row != nowRow) {
			endRow();
			nowRow = row;
			// Failing to build the object throws IllegalStateException. POIExcelIO calls before
			// outside its try, so this ends the whole read.
			nowObj = newInstance(type);
			rowHasValue = false;
		}
		return nowObj;
	}

	/**
	 * 一个单元格读取成功: header为该列的列头
	 */
	@Override
	public Object success(String header, Object value) {
		Field field = headers.get(header);
		if (field == null) {
			// An unknown header goes to headerNotFound for each of its cells and does not mark the
			// row as having data.
			headerNotFound(header, value, nowObj);
			return null;
		}
		try {
			// The change map is applied to the cell text before type conversion, so its keys must
			// be written as the text appears in the cell.
			Object val = getChangeValue(field.getName(), value);
			boolean isList = Collection.class.isAssignableFrom(field.getType());
			Class<?> valType = isList ? ExcelIO.getListType(field) : field.getType();
			// Null and empty text both go to valueIsNull, with the element type for list fields;
			// the base version returns null, which skips the cell.
			if (val == null || "".equals(val))
				val = valueIsNull(field.getName(), valType);
			if (val == null)
				return null;
			// Base types are parsed from the text by ClassUtil using the type's name, for example
			// "12.5" into a double price.
			if (ClassUtil.isBaseClass(valType))
				val = ClassUtil.String2ObjectByType(val, valType.getName());
			else
				val = typeIsCustom(field.getName(), val, field.getAnnotation(Excel.class));
			// A null from conversion or from a creator means the cell is not written.
			if (val == null)
				return null;
			if (isList) {
				// List elements wait in rowItems until endRow decides which object receives them.
				rowItems.add(new Object[] { field, val });
			} else {
				ExcelIO.setValue(nowObj, field, val);
				// Only a non-list value marks the row as holding data.
				rowHasValue = true;
			}
			return val;
		} catch (Exception e) {
			// Any failure, including one thrown by a setter, goes to exception, and its result
			// becomes the return value here.
			return exception(value == null ? null : value.toString(), e);
		}
	}

	/**
	 * 自定义类型由该类型的 ObjcetCreater 创建, 没有创建器时不写入
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object typeIsCustom(String attr, Object value, Excel aExcel) {
		Field field = null;
		// success only calls this with the name of a mapped field, so a match is found; when
		// several fields share the name, the last one wins.
		for (Field f : headers.values()) {
			if (f.getName().equals(attr))
				field = f;
		}
		Class<?> valType = Collection.class.isAssignableFrom(field.getType()) ? ExcelIO.getListType(field) : field.getType();
		// For list fields the creator is looked up by element class, so List<User> needs a creator
		// registered for User.
		ObjcetCreater<Object> creater = (ObjcetCreater<Object>) creaters.get(valType);
		if (creater == null)
			return null;
		// An empty filedName reaches the creator as null.
		String filedName = aExcel == null || aExcel.filedName().length() == 0 ? null : aExcel.filedName();
		// newInstance returns null when the type cannot be built, and the creator then receives
		// null as nowObj.
		Object obj = creater.excelValue2Object(filedName, value, creater.newInstance());
		if (obj != null)
			creater.objectCreateSuccess(obj);
		return obj;
	}

	/**
	 * 一行结束: 有值的行加入结果, 只有列表元素的行把元素加入上一个对象, 空行丢弃
	 */
	private void endRow() {
		if (nowObj == null)
			return;
		T target = nowObj;
		// A row with scalar data is added. A row with only list items before any object exists
		// becomes an object of its own. Otherwise such a row's items go to the last object. A row
		// with neither is dropped. For example, rows (G1, user1), (empty, user2) give one G1
		// holding user1 and user2.
		if (rowHasValue || (list.isEmpty() && !rowItems.isEmpty()))
			list.add(nowObj);
		else if (!rowItems.isEmpty())
			target = list.get(list.size() - 1);
		for (Object[] item : rowItems) {
			try {
				// Each element is added on its own, so one failure is reported and the rest still
				// go in.
				ExcelIO.addListValue(target, (Field) item[0], item[1]);
			} catch (Exception e) {
				exception(String.valueOf(item[1]), e);
			}
		}
		rowItems.clear();
		nowObj = null;
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Wrapping the reflective exception lets before run without declaring a checked
			// exception.
			throw new IllegalStateException("无法创建 " + type.getName() + " 的对象", e);
		}
	}
}
