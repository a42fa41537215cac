package com.galronia.excel.io;

import com.galronia.excel.annotation.Excel;
import com.zh.base.utils.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 导出Excel的配置: 不导出的列头, 合并单元格, 值的转换
 * @class WriteExcelConfig
 */
public class WriteExcelConfig extends ExcelIOConfig {
	/**
	 * 不导出的列头
	 */
	private List<String> filter = new ArrayList<String>();
	/**
	 * 合并的单元格: {行, 列, 向下合并的行数, 向右合并的列数}
	 */
	private List<int[]> merges = new ArrayList<int[]>();

	/**
	 * 设置不导出的列头
	 * @param headers 列头的名字
	 */
	public void setFilter(String... headers) {
		// Copied into an ArrayList because Arrays.asList is fixed-size. The list returned by
		// getFilter can still grow.
		filter = new ArrayList<String>(Arrays.asList(headers));
	}

	public List<String> getFilter() {
		return filter;
	}

	/**
	 * 合并单元格: 从第row行第col列(从0开始, 第0行为列头)起, 向下再合并rows行, 向右再合并cols列
	 * @param row 起始行
	 * @param col 起始列
	 * @param rows 向下合并的行数
	 * @param cols 向右合并的列数
	 */
	public void addMerge(int row, int col, int rows, int cols) {
		merges.add(new int[] { row, col, rows, cols });
	}

	public List<int[]> getMerges() {
		return merges;
	}

	/**
	 * 自定义类型导出 Excel 注解 filedName 字段的值, 没有设置时导出 toString()
	 */
	@Override
	public Object typeIsCustom(String attr, Object value, Excel aExcel) {
		// The value must not be null: it falls back to toString() when there is no annotation or
		// filedName is empty.
		if (aExcel == null || aExcel.filedName().length() == 0)
			return value.toString();
		// Walks from the runtime class up to, but not including, Object. Inherited fields are
		// found, and a subclass declaration shadows a parent's.
		for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(aExcel.filedName());
				return ClassUtil.getValueByField(value, field, field.getType());
			} catch (NoSuchFieldException e) {
				// 在父类中查找
			} catch (Exception e) {
				return exception(value.toString(), e);
			}
		}
		// Reached only when no class in the chain declares a field of that name.
		return exception(value.toString(), new NoSuchFieldException(aExcel.filedName()));
	}
}
