/*
 * Holds the one process-wide ExcelApi; getApi returns null until initApi sets it.
 */
package com.galronia.excel.io;

/**
 * ExcelIO的API构建工具
 * @class ExcelIOBuilder
 */
public class ExcelIOBuilder {
	private ExcelIOBuilder(){}
	
	private static ExcelApi API = null;

	public static ExcelApi getApi() {
		return API;
	}

	public static void initApi(ExcelApi api) {
		ExcelIOBuilder.API = api;
	}
}
