/*
 * Carries one SQL text, fixed at construction, and its positional parameters. param starts as an
 * empty array, so it is non-null unless setParam(null) is called.
 */
package com.db.execute;

import java.io.Serializable;

/**
 * 一条SQL语句及其参数; 语句中的参数用?占位, 按顺序对应param
 * 执行语句的mapper用${sql}读取getSql()
 */
public class SQL implements Serializable {
	private static final long serialVersionUID = 2516420148862716470L;
	private String sql;
	private Object[] param = new Object[0];

	public SQL(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParam() {
		return param;
	}

	public void setParam(Object[] param) {
		this.param = param;
	}
}
