/*
 * Carries a user's address and phone as two level-0 @Json strings, embedded in User as its
 * userData field.
 */
package cn.galronia.demo;

import cn.galronia.json.annotation.Json;

/**
 * 用户详情
 */
public class UserData {
	/**
	 * 地址
	 */
	@Json(level = 0)
	private String add;
	/**
	 * 电话
	 */
	@Json(level = 0)
	private String phone;

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
