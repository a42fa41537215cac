/*
 * Holds a user's id, name and number with no @Excel tags; Goods keeps a list of these.
 */
package com.galronia.excel.demo;

/**
 * 商品的用户
 */
public class User {
	private int id;
	private String name;
	private int number;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
