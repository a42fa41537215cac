package com.galronia.excel.callback;

import com.galronia.excel.annotation.Excel;

/**
 * 在excel读写的时候的回调函数
 * @package com.galronia.excel.callback
 */
public interface CallBack {
	/**
	 * 在excel读写操作之前
	 * @param row 行
	 * @param col 列
	 * @return
	 */
	public Object before(int row, int col); 
	
	/**
	 * 当value为空的时候
	 * @param attr 字段
	 * @param type 字段类型
	 * @return
	 */
	public Object valueIsNull(String attr, Class<?> type);
	/**
	 * 当类型为自定义类型的时候
	 * @param attr 字段
	 * @param value 字段值
	 * @param aExcel 字段上的 Excel 注解
	 * @return
	 */
	public Object typeIsCustom(String attr, Object value, Excel aExcel);
	
	/**
	 * 读值或写值操作成功
	 * @param attr 字段
	 * @param value 成功的值
	 * @return
	 */
	public Object success(String attr, Object value);
	
	/**
	 * 当操作excel发生异常时
	 * @param value 值
	 * @param e 异常
	 * @return
	 */
	public Object exception(String value, Throwable e);
}
