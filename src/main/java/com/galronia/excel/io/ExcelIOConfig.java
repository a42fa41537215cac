package com.galronia.excel.io;

import com.galronia.excel.annotation.Excel;
import com.galronia.excel.callback.CallBack;
import com.zh.base.utils.ClassUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Excel读写的配置, ExcelApi 通过 CallBack 把每一个单元格通知给配置
 * @class ExcelIOConfig
 */
public abstract class ExcelIOConfig implements CallBack {
	/**
	 * 值的转换: 字段 -> (原值 -> 转换后的值)
	 */
	private Map<String, Map<Object, Object>> changeValues = new HashMap<String, Map<Object, Object>>();
	/**
	 * 当前操作的行和列
	 */
	protected int row = -1;
	/**
	 * -1 means no cell has been visited yet.
	 */
	protected int col = -1;

	/**
	 * 读写时将字段attr的值from转换为to, 例如导入时 ("isValid", "是", true)
	 * @param attr 字段
	 * @param from 原值
	 * @param to 转换后的值
	 */
	public void changeValue(String attr, Object from, Object to) {
		Map<Object, Object> values = changeValues.get(attr);
		if (values == null) {
			// LinkedHashMap keeps insertion order, so when several from values match, the first
			// one added wins.
			values = new LinkedHashMap<Object, Object>();
			changeValues.put(attr, values);
		}
		// Setting the same from again replaces its to.
		values.put(from, to);
	}

	/**
	 * 取得字段attr的值value转换后的值, 没有设置转换时返回原值
	 * @param attr 字段
	 * @param value 原值
	 * @return
	 */
	public Object getChangeValue(String attr, Object value) {
		Map<Object, Object> values = changeValues.get(attr);
		if (values != null) {
			for (Map.Entry<Object, Object> entry : values.entrySet()) {
				if (ClassUtil.equals(entry.getKey(), value))
					return entry.getValue();
			}
		}
		return value;
	}

	@Override
	public Object before(int row, int col) {
		this.row = row;
		this.col = col;
		return null;
	}

	@Override
	public Object valueIsNull(String attr, Class<?> type) {
		return null;
	}

	@Override
	public Object typeIsCustom(String attr, Object value, Excel aExcel) {
		return value;
	}

	@Override
	public Object success(String attr, Object value) {
		return value;
	}

	/**
	 * 默认打印异常后继续处理下一个单元格
	 */
	@Override
	public Object exception(String value, Throwable e) {
		// row and col are zero-based; row 2, col 0 is reported as row 3, column 1.
		System.err.println("第" + (row + 1) + "行第" + (col + 1) + "列的值[" + value + "]处理失败");
		e.printStackTrace();
		// Does not rethrow, so processing goes on with the next cell.
		return null;
	}
}
