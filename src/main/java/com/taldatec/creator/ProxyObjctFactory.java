/*
 * Builds one CGLIB bean per factory. create generates a ProxyObject subclass with one property per
 * map entry and wraps it in a BeanMap, and setValue and getValue then read and write those
 * properties by name. create must run first, because object and beanMap stay null until it does.
 * getInstance returns a new factory on each call, so factories share no state.
 */
package com.taldatec.creator;

import java.util.Map;

import net.sf.cglib.beans.BeanGenerator;
import net.sf.cglib.beans.BeanMap;

public class ProxyObjctFactory {

	// 存放对象的容器
	private ProxyObject object = null;
	// 用于初始化生成对象
	private BeanMap beanMap = null;

	/**
	 * 初始化代理对象
	 * @param propertyMap
	 */
	public void create(Map<String, Class<?>> propertyMap) {
		this.object = this.generateBean(propertyMap);
		this.beanMap = BeanMap.create(object);
	}

	/**
	 * 设置值
	 * @param property
	 * @param value
	 */
	public void setValue(String property, Object value) {
		beanMap.put(property, value);
	}

	/**
	 * 获取值
	 */
	public Object getValue(String property) {
		return beanMap.get(property);
	}

	/**
	 * 获取对象
	 */
	public ProxyObject getObject() {
		return this.object;
	}

	/**
	 * <p>根据属性生成对象</p>
	 */
	private ProxyObject generateBean(Map<String, Class<?>> propertyMap) {
		BeanGenerator generator = new BeanGenerator();
		generator.setSuperclass(ProxyObject.class);
		for (String key : propertyMap.keySet()) {
			Class<?> val = propertyMap.get(key);
			// A property with no type becomes an Object property, so any value can be set on it.
			if (val == null) {
				val = Object.class;
			}
			generator.addProperty(key, val);
		}
		return (ProxyObject) generator.create();
	}

	public static ProxyObjctFactory getInstance() {
		return new ProxyObjctFactory();
	}

}
