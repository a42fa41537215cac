/*
 * Runs SQL for SQLExecutor over a MyBatis SqlSession. The exec methods send statement strings
 * through ExecuteSqlMapper. The select, insert, update and delete methods instead take the
 * session's JDBC connection, bind parameters by position into a PreparedStatement and run it
 * directly. Each call either uses a session supplied at construction, which it never commits,
 * rolls back or closes, or opens its own session from SessionFactory, commits on success, rolls
 * back on failure and closes it in finally. Query rows become proxies through createProxy, with
 * column labels as field names and value classes as types.
 */
package com.db.execute.imp.mybatis;

import com.db.execute.SQL;
import com.db.execute.SQLExecutor;
import com.db.execute.imp.mybatis.mapper.ExecuteSqlMapper;
import com.taldatec.creator.Header;
import com.taldatec.creator.ProxyObject;
import com.taldatec.creator.ProxyObjectList;
import com.zh.base.utils.DateTimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MybatisSQLExecutor extends SQLExecutor {
	/**
	 * When true, the session belongs to the caller, so no method here commits, rolls back or
	 * closes it.
	 */
	boolean isCustomSession=false;
	private SqlSession customSession=null;
	public MybatisSQLExecutor() {
	}
	public MybatisSQLExecutor(SqlSession session) {
		customSession=session;
		isCustomSession=true;
	}
	
	public Connection getConnection() {
		// Without a caller's session, each call opens a new session from SessionFactory just to
		// return its connection.
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		return session.getConnection();
	}

	static public Logger logger = LoggerFactory.getLogger(MybatisSQLExecutor.class);

	public boolean exec(String[] sqls)
			throws Exception {
		// All strings run in one session with one commit, so a failure on a later string also
		// rolls back the earlier ones when the session is owned here. Any Exception, not only
		// SQLException, triggers that rollback before it is rethrown.
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		try {
			ExecuteSqlMapper executeSqlMapper = session.getMapper(ExecuteSqlMapper.class);
			for (String sql : sqls) {
				executeSqlMapper.executeSql(new SQL(sql));
			}
			if(!isCustomSession)session.commit();
		} catch (Exception e) {
			if(!isCustomSession)session.rollback();
			throw e;
		}finally {if(!isCustomSession)session.close();}
		// Success is reported as true and failure only as an exception, so an empty array also
		// returns true.
		return true;
	}

	@Override
	public boolean exec(SQL sql)
			throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		try {
			ExecuteSqlMapper executeSqlMapper = session.getMapper(ExecuteSqlMapper.class);
			executeSqlMapper.executeSql(sql);
			if(!isCustomSession)session.commit();
		} catch (Exception e) {
			if(!isCustomSession)session.rollback();
			throw e;
		}finally {if(!isCustomSession)session.close();}
		return true;
	}

	/**
	 * Builds log text of each value followed by its simple class name. For example, ("a", 5, null)
	 * gives "a(String), 5(Integer), null", and no params give an empty string.
	 */
	public String createParamsInfo(Object ... params) {
		StringBuilder builder = new StringBuilder("");
		int index = 0;
		for (Object param : params) {
			// The separator goes before every value except the first.
			if (index++ != 0) {
				builder.append(", ");
			}
			if (param != null) {
				builder.append(param);
				builder.append("(");
				builder.append(param.getClass().getSimpleName());
				builder.append(")");
			} else {
				builder.append("null");
			}
		}
		return builder.toString();
	}
	@Override
	public ProxyObject selectOne(String query, Object ... params) throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("selectOne: ").append(query).toString());
				logger.debug(new StringBuilder("params: ").append(createParamsInfo(params)).toString());
			}
			Connection connection = session.getConnection();
			statement = connection.prepareStatement(query);
			// JDBC parameter indexes start at 1, so the first vararg binds to the first
			// placeholder. Here every value, dates included, goes through setObject unchanged.
			int index = 1;
			for (Object object : params) {
				statement.setObject(index++, object);
			}
			ResultSet resultSet = statement.executeQuery();
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int count = rsmd.getColumnCount();
			List<Header> headers = new ArrayList<Header>();
			// Column labels, which are aliases where the query gives them, become proxy field
			// names. Their types stay null until a row is read.
			for (int i = 1; i <= count; i++) {
				headers.add(new Header(rsmd.getColumnLabel(i), null));
			}
			Map<String,Object> data = new HashMap<String,Object>();
			// Only the first row is read and later rows are ignored. With no row, the map stays
			// empty and every header keeps a null type when the proxy is built.
			if (resultSet.next()) {
				for (Header header : headers) {
					// Values are looked up by label. If two columns share a label, JDBC returns
					// the first match, so both end up under one key.
					Object v = resultSet.getObject(header.getField());
					// A null value gives the field type Object; otherwise the field takes the
					// value's runtime class.
					if (v == null) {
						header.setType(Object.class);
					} else {
						header.setType(v.getClass());
					}
					data.put(header.getField(), v);
				}
			}
			return createProxy(headers, data);
		} catch (SQLException e) {
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public ProxyObjectList selectList(String query, Object ... params)throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("selectList: ").append(query).toString());
				logger.debug(new StringBuilder("params: ").append(createParamsInfo(params)).toString());
			}
			Connection connection = session.getConnection();
			statement = connection.prepareStatement(query);
			int index = 1;
			for (Object object : params) {
				// Unlike selectOne and the write methods, this binds java.util.Date parameters as
				// text, formatted by DateTimeUtils with the yyyy-MM-dd HH:mm:ss pattern.
				if(object instanceof Date) object=DateTimeUtils.format((Date)object, "yyyy-MM-dd HH:mm:ss");
				statement.setObject(index++, object);
			}
			ResultSet resultSet = statement.executeQuery();
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int count = rsmd.getColumnCount();
			List<Header> headers = new ArrayList<Header>();
			for (int i = 1; i <= count; i++) {
				headers.add(new Header(rsmd.getColumnLabel(i), null));
			}
			// An empty result gives an empty list, and the headers then go unused.
			List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
			while (resultSet.next()) {
				Map<String,Object> data = new HashMap<String,Object>();
				// Header types are reset on every row, so after the loop each type reflects the
				// last row. For example, a column holding 7 in the first row and null in the last
				// ends with type Object.
				for (Header header : headers) {
					Object v = resultSet.getObject(header.getField());
					if (v == null) {
						header.setType(Object.class);
					} else {
						header.setType(v.getClass());
					}
					data.put(header.getField(), v);
				}
				datas.add(data);
			}
			return createProxy(headers, datas);
		} catch (SQLException e) {
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public boolean insert(String query, Object ... params) throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("insert: ").append(query).toString());
				logger.debug(new StringBuilder("params: ").append(createParamsInfo(params)).toString());
			}
			Connection connection = session.getConnection();
			statement = connection.prepareStatement(query);
			int index = 1;
			for (Object object : params) {
				// java.util.Date values are bound with setDate as a java.sql.Date of the same
				// millisecond value. Everything else goes through setObject.
				if(object instanceof Date) {
					statement.setDate(index++, new java.sql.Date(((Date)object).getTime()));
				}else {
					statement.setObject(index++, object);
				}
			}
			// True when rows were written.
			boolean inserted = statement.executeUpdate() > 0;
			// The statement ran on the raw JDBC connection, not through MyBatis, so the connection
			// is committed as well as the session.
			if(!isCustomSession) {session.commit();connection.commit();}
			return inserted;
		} catch (SQLException e) {
			if(!isCustomSession)session.rollback();
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public int update(String query, Object ... params) throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("update: ").append(query).toString());
				logger.debug(new StringBuilder("params: ").append(createParamsInfo(params)).toString());
			}
			Connection connection = session.getConnection();
			statement = connection.prepareStatement(query);
			int index = 1;
			for (Object object : params) {
				// Dates are bound the same way as in insert.
				if(object instanceof Date) {
					statement.setDate(index++, new java.sql.Date(((Date)object).getTime()));
				}else {
					statement.setObject(index++, object);
				}
			}
			// This is the driver's affected-row count, which can be 0 when nothing matches.
			int count = statement.executeUpdate();
			if(!isCustomSession) {session.commit();connection.commit();}
			return count;
		} catch (SQLException e) {
			if(!isCustomSession)session.rollback();
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public boolean delete(String query, Object ... params) throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("delete: ").append(query).toString());
				logger.debug(new StringBuilder("params: ").append(createParamsInfo(params)).toString());
			}
			Connection connection = session.getConnection();
			statement = connection.prepareStatement(query);
			int index = 1;
			// Binding follows insert: dates go through setDate and the rest through setObject.
			for (Object object : params) {
				if(object instanceof Date) {
					statement.setDate(index++, new java.sql.Date(((Date)object).getTime()));
				}else {
					statement.setObject(index++, object);
				}
			}
			// True when rows were removed.
			boolean deleted = statement.executeUpdate() > 0;
			if(!isCustomSession) {session.commit();connection.commit();}
			return deleted;
		} catch (SQLException e) {
			if(!isCustomSession)session.rollback();
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public int delete(SQL ...sqls) throws Exception {
		// All statements share one connection and one commit; a failure part way rolls them all
		// back (forced, as MyBatis does not see writes made on its connection directly).
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			Connection connection = session.getConnection();
			// Counts statements run, not rows affected: three SQL objects give 3 even if none
			// touches a row. An empty array gives 0 after a commit with nothing in it.
			int count = 0;
			for (SQL sql : sqls) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("delete: ").append(sql.getSql()).toString());
					logger.debug(new StringBuilder("params: ").append(createParamsInfo(sql.getParam())).toString());
				}
				// The previous statement is closed before the next is prepared, so at most one is
				// open at a time. The finally block closes the last one.
				if(statement!=null)statement.close();
				statement = connection.prepareStatement(sql.getSql());
				int index = 1;
				for (Object object : sql.getParam()) {
					if(object instanceof Date) {
						statement.setDate(index++, new java.sql.Date(((Date)object).getTime()));
					}else {
						statement.setObject(index++, object);
					}
				}
				statement.execute();
				count++;
			}
			if(!isCustomSession) {session.commit(); connection.commit();}
			return count;
		} catch (SQLException e) {
			if(!isCustomSession)session.rollback(true);
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public int insert(SQL ...sqls) throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			Connection connection = session.getConnection();
			// As in the batch delete, the count is statements executed, all on one connection
			// under one commit or one forced rollback.
			int count = 0;
			for (SQL sql : sqls) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("insert: ").append(sql.getSql()).toString());
					logger.debug(new StringBuilder("params: ").append(createParamsInfo(sql.getParam())).toString());
				}
				if(statement!=null)statement.close();
				statement = connection.prepareStatement(sql.getSql());
				int index = 1;
				for (Object object : sql.getParam()) {
					if(object instanceof Date) {
						statement.setDate(index++, new java.sql.Date(((Date)object).getTime()));
					}else {
						statement.setObject(index++, object);
					}
				}
				statement.execute();
				count++;
			}
			if(!isCustomSession)  {session.commit(); connection.commit();}
			return count;
		} catch (SQLException e) {
			if(!isCustomSession)session.rollback(true);
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

	@Override
	public int update(SQL ...sqls) throws Exception {
		SqlSession session = isCustomSession?customSession:SessionFactory.openSession();
		PreparedStatement statement = null;
		try {
			Connection connection = session.getConnection();
			// Unlike the batch insert and delete, this sums executeUpdate row counts: statements
			// touching 2 and 0 rows return 2.
			int count = 0;
			for (SQL sql : sqls) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("update: ").append(sql.getSql()).toString());
					logger.debug(new StringBuilder("params: ").append(createParamsInfo(sql.getParam())).toString());
				}
				if(statement!=null)statement.close();
				statement = connection.prepareStatement(sql.getSql());
				int index = 1;
				for (Object object : sql.getParam()) {
					if(object instanceof Date) {
						statement.setDate(index++, new java.sql.Date(((Date)object).getTime()));
					}else {
						statement.setObject(index++, object);
					}
				}
				 count+=statement.executeUpdate();
				
			}
			if(!isCustomSession) {session.commit(); connection.commit();}
			return count;
		} catch (SQLException e) {
			if(!isCustomSession)session.rollback(true);
			throw e;
		}finally {if(statement!=null)statement.close(); if(!isCustomSession)session.close();}
	}

}
