/*
 * Declares one database dialect's SQL generator for a Table. The create, drop and alter methods
 * return arrays of statement strings, a shape SQLExecutor.exec(String[]) accepts. The select,
 * count, update, delete and insert methods return SQL objects built from the table and a map of
 * query values or data. The older method returns a Table from a name or a Table, and exist gives a
 * yes/no answer for a table name.
 */
package com.db.create.sqlBuilder;

import com.db.create.Table;
import com.db.create.exception.CreateTableException;
import com.db.execute.SQL;

import java.io.Serializable;
import java.util.Map;

public interface SqlBuilder extends Serializable {
	/**
	 * These are fixed key strings for the sort field, the sort order and paging values. The three
	 * declared without public are still public static final, as every interface field is.
	 */
	public static String SORT_FIELD_KEY = "sortField";
	public static String SORT_ORDER_KEY = "sortOrder";
	static String PAGE_FIRST_RESULT_KEY = "firstResult";
	static String PAGE_MAX_RESULTS_KEY = "maxResults";
	static String PAGE_PAGE_INDEX_KEY = "pageIndex";
	public String[] create(Table table) throws CreateTableException;
	public String[] drop(Table table) throws CreateTableException;
	public String[] alter(Table table,boolean force) throws CreateTableException, Exception;
	public Table older(String tableName) throws Exception;
	public Table older(Table table) throws Exception;
	public boolean exist(String tableName) throws Exception;
	public SQL select(Table table, Map<String, Object> queryMap) throws Exception;
	public SQL count(Table table, Map<String, Object> queryMap) throws Exception;
	public SQL update(Table table, Map<String, Object> data) throws Exception;
	public SQL delete(Table table, Map<String, Object> queryMap) throws Exception;
	public SQL insert(Table table) throws Exception ;
}
