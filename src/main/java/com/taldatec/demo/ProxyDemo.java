/*
 * Builds a ProxyObject holding name and sex values plus a nested info object, each value paired
 * with a Header made of a field name, a second string and a Java type. It calls create on both,
 * rebuilds an object through ProxyCreator.fromJson, and prints all three through one
 * ProxyObjectList.
 */
package com.taldatec.demo;

import com.taldatec.creator.Header;
import com.taldatec.creator.ProxyCreator;
import com.taldatec.creator.ProxyObject;
import com.taldatec.creator.ProxyObjectList;

public class ProxyDemo {

	public static void main(String[] args) throws Exception {
		ProxyObject obj1 = new ProxyObject();

		obj1.addValue(new Header("name", "姓名", String.class), "aa");
		obj1.addValue(new Header("sex", "性别", boolean.class), true);
		ProxyObject info = new ProxyObject();
		info.addValue(new Header("username", "用户名", String.class), "admin");
		info.addValue(new Header("pwd", "密码", String.class), "admin123");
		info = info.create();
		obj1.addValue(new Header("info", "详情", Object.class), info);
	obj1 = obj1.create();
		String field = "info";
		// Reads the info field back from the created outer object and passes its string form to
		// fromJson.
		ProxyObject rebuilt = 	ProxyCreator.fromJson(obj1.getValue(field).toString());
		ProxyObjectList list = new ProxyObjectList();
		list.add(obj1);
		list.add(info);
		list.add(rebuilt);
	System.out.println(list.toJson(20));
	}

}
