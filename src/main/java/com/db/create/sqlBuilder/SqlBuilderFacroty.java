/*
 * Hands out one shared SqlBuilder per database type from a map filled once at class load, so every
 * caller asking for a type gets the same instance. The no-argument lookup uses ORACLE, and a null
 * type returns null.
 */
package com.db.create.sqlBuilder;

import com.db.create.sqlBuilder.imp.MSSqlBuilder;
import com.db.create.sqlBuilder.imp.OracleSqlBuilder;

import java.util.HashMap;
import java.util.Map;

public class SqlBuilderFacroty {
	static public enum Type {
		ORACLE, MSSQL
	};

	static private final Map<Type, SqlBuilder> MAP = new HashMap<Type, SqlBuilder>();
	static public final Type DEFAULT_DATABASE_TYPE=Type.ORACLE;
	static {
		MAP.put(Type.ORACLE, new OracleSqlBuilder());
		MAP.put(Type.MSSQL, new MSSqlBuilder());
	}
	public static SqlBuilder getBuilder(Type type) {
		return MAP.get(type);
	}
	public static SqlBuilder getBuilder() {
		return MAP.get(DEFAULT_DATABASE_TYPE);
	}
}
