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
		ProxyObject obj_ = new ProxyObject();
		obj_.addValue(new Header("username", "用户名", String.class), "admin");
		obj_.addValue(new Header("pwd", "密码", String.class), "admin123");
		obj_ = obj_.create();
		obj1.addValue(new Header("info", "详情", Object.class), obj_);
	obj1 = obj1.create();
		String filed = "info";
		// The "info" value is a ProxyObject produced by create(), so its toString() output is fed
		// back through fromJson to build a separate object.
		ProxyObject ss = 	ProxyCreator.fromJson(obj1.getValue(filed).toString());
		ProxyObjectList tt = new ProxyObjectList();
		tt.add(obj1);
		tt.add(obj_);
		tt.add(ss);
	// Lists the outer object, the nested one and the copy rebuilt from JSON side by side so they
	// can be compared.
	System.out.println(tt.toJson(20));
	}

}
