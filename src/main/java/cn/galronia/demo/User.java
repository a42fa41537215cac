/*
 * Holds a user record for JSON output, with id, username, date and sex tagged at @Json level 0, a
 * nested UserData at level 1 and a list of further User objects at level 2. Each field has a plain
 * getter and setter.
 */
package cn.galronia.demo;

import cn.galronia.json.annotation.Json;

import java.util.Date;
import java.util.List;

/**
 * 用户
 */
public class User {
	@Json(level = 0)
	private int id;
	@Json(level = 0)
	private String username;
	/**
	 * 日期, 按默认格式 yyyy-MM-dd 输出
	 */
	@Json(level = 0)
	private Date date;
	@Json(level = 0)
	private boolean sex;
	/**
	 * 用户详情, 第1级输出
	 */
	@Json(level = 1, type = UserData.class)
	private UserData userData;
	/**
	 * 朋友, 第2级输出; List需指明泛型的真实类型
	 */
	@Json(level = 2, type = User.class)
	private List<User> friends;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this user's friends; the
	 * field starts as null.
	 */
	public List<User> getFriends() {
		return friends;
	}

	public void setFriends(List<User> friends) {
		this.friends = friends;
	}
}
