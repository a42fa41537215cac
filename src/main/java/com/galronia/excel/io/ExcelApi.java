package com.galronia.excel.io;

import com.taldatec.creator.Header;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Excel 操作API接口
 * @package com.galronia.excel.io
 */
public interface ExcelApi {
	
	/**
	 * 读取excel
	 * @param is 输入流
	 * @param config 读取的配置
	 * @throws Exception 读取时发生异常
	 */
	public void read(InputStream is, ExcelIOConfig config) throws Exception;

	
	/**
	 * 导出Excel
	 * @param os 输出流
	 * @param headers 头部信息
	 * @param casts  数据
	 * @throws Exception 出现异常(无法创建文件,文件已关闭)
	 */
	public void write(OutputStream os, List<Header> headers, List<Map<?,?>> casts) throws Exception;

	/**
	 * 导出指定配置的Excel
	 * @param os 输出流
	 * @param headers 头部信息
	 * @param casts  数据
	 * @param writeExcelConfig 配置
	 * @throws Exception 出现异常(无法创建文件,文件已关闭)
	 */
	public void write(OutputStream os, List<Header> headers, List<Map<?,?>> casts, WriteExcelConfig writeExcelConfig) throws Exception;
}
