/*
 * Describes a goods row for import and export, with @Excel header names and column indexes 1 to 7.
 * Scalar fields map to one cell each. type is a custom class and users is a list of User; both are
 * tagged with filedName name, which ReadExcelConfig passes to the matching ObjcetCreater.
 */
package com.galronia.excel.demo;

import com.galronia.excel.annotation.Excel;

import java.util.List;

/**
 * 导入导出的商品, 列头见各字段的 Excel 注解
 */
public class Goods {
	@Excel(headerName = "编号", index = 1)
	private String id;
	@Excel(headerName = "名称", index = 2)
	private String name;
	@Excel(headerName = "条码", index = 3)
	private String barcode;
	@Excel(headerName = "价格", index = 4)
	private double price;
	/**
	 * GoodsType is not a base type, so on import the cell is dropped unless a creator for
	 * GoodsType is registered.
	 */
	@Excel(headerName = "类型", filedName = "name", index = 5)
	private GoodsType type;
	@Excel(headerName = "是否有效", index = 6)
	private boolean isValid;
	/**
	 * On export each user takes its own row; on import a row whose only value is a user adds it to
	 * the previous goods.
	 */
	@Excel(headerName = "用户", filedName = "name", index = 7)
	private List<User> users;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public GoodsType getType() {
		return type;
	}

	public void setType(GoodsType type) {
		this.type = type;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
