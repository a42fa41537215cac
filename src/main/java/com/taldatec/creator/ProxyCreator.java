package com.taldatec.creator;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyCreator {

	/**
	 * 解析json返回对象
	 * @param json
	 * @return
	 */
	public static ProxyObject fromJson(String json) {
		// Gson gives back plain maps, lists, Doubles and Strings, and these become the property
		// types.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = new Gson().fromJson(json, Map.class);
		ProxyObject object = new ProxyObject();
		for (String key : map.keySet()) {
			Object value = map.get(key);
			// A key with no "_header" companion gets a null header; a null value makes an Object
			// property.
			object.addValue(
					new Header(key, (String) map.get(key + "_header"),
							value == null ? Object.class : value.getClass()),
					value);
		}
		return object.create();
	}

	/**
	 * 创建代理对象
	 * @param headers
	 * @param datas
	 * @return
	 */
	public static ProxyObject createProxy(List<Header> headers,
			Map<String, Object> datas) {

		// 创建proxy map
		Map<String, Class<?>> proxy = new HashMap<String, Class<?>>();
		for (Header header : headers) {
			proxy.put(header.getField(), header.getType());
		}

		// 初始化代理对象工厂
		ProxyObjctFactory contentProxy = ProxyObjctFactory.getInstance();
		// Each call builds a new bean class from the header field types.
		contentProxy.create(proxy);

		// 将数据设置到代理类
		for (String k : datas.keySet()) {
			// Every data key must be one of the header fields.
			contentProxy.setValue(k, datas.get(k));
		}

		// 返回存储数据的对象
		return contentProxy.getObject();

	}

	/**
	 * 将等以题头对应多条数据返回列表对象
	 * @param headers
	 * @param datas
	 * @return
	 */
	public static List<ProxyObject> createProxy(List<Header> headers,
			List<Map<String, Object>> datas) {
		List<ProxyObject> proxies = new ArrayList<ProxyObject>();
		for (Map<String, Object> data : datas) {
			proxies.add(ProxyCreator.createProxy(headers, data));
		}
		return proxies;
	}

}
