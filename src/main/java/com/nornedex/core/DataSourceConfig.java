/*
 * Immutable holder of a JDBC driver class name, URL, user and password. The values are fixed in
 * the constructor and read by SqlSessionFactoryBuilder to build a pooled data source.
 */
package com.nornedex.core;

/**
 * 数据源的连接信息: JDBC驱动类、连接地址、用户名和密码
 */
public class DataSourceConfig {
	private String driver;
	private String url;
	private String user;
	private String password;

	public DataSourceConfig(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
