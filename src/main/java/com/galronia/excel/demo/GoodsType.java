/*
 * Holds a single name string with its getter and setter.
 */
package com.galronia.excel.demo;

/**
 * 商品类型, 导入时由 ObjcetCreater 创建
 */
public class GoodsType {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
