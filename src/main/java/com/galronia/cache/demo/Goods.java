/*
 * A plain demo item with an int id and a name, both changeable after construction. toString prints
 * them as Goods [id=1, name=x].
 */
package com.galronia.cache.demo;

/**
 * 演示用商品: 编号和名称
 */
public class Goods {

	private int id;
	private String name;

	public Goods(int id, String name) {
		this.id = id;
		this.name = name;
	}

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

	@Override
	public String toString() {
		return "Goods [id=" + id + ", name=" + name + "]";
	}
}
