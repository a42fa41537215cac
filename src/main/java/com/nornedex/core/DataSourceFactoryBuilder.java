/*
 * Keeps one shared factory instance per TYPE in a static map, filled once at class load; build()
 * without an argument returns the MYBATIS one.
 */
package com.nornedex.core;

import com.nornedex.core.mybatis.MybatisDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

public class DataSourceFactoryBuilder {

	public static enum TYPE {
		MYBATIS
	}

	private static final Map<TYPE, DataSourceFactory> MAP = new HashMap<>();

	static{
		MAP.put(TYPE.MYBATIS, new MybatisDataSourceFactory());
	}

	public static DataSourceFactory build(TYPE type) throws Exception{
		// A null type, or one with no registered factory, yields null.
		return MAP.get(type);
	}

	public static DataSourceFactory build() throws Exception{
		return build(TYPE.MYBATIS);
	}

}
