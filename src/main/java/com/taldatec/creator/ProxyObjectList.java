/*
 * Holds a list of ProxyObject records. It turns each record into a map through toMap and encodes
 * the resulting list as JSON.
 */
package com.taldatec.creator;

import cn.galronia.json.JsonEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyObjectList extends ArrayList<ProxyObject> {

	private static final long serialVersionUID = 7105762506296261199L;

	public String toJson() {
		return JsonEncoder.getInstance(Map.class).encode(this.toMapList());
	}

	public List<Map<String, Object>> toMapList() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (ProxyObject object : this) {
			data.add(object.toMap());
		}
		return data;
	}

	/**
	 * Wraps the maps as {"total": countSize, "data": [...]}. countSize is written exactly as
	 * given, whatever the size of this list.
	 */
	public String toJson(int countSize) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", countSize);
		map.put("data", toMapList());
		return JsonEncoder.getInstance(Map.class).encode(map);
	}
}
