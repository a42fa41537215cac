/*
 * Base for running SQL and turning query rows into proxy objects. Static lookups return either the
 * shared MyBatis-backed executor, kept in a map keyed by a type byte, or a new executor bound to a
 * caller's SqlSession. Subclasses implement statement execution. The inherited createProxy builds
 * a proxy class from column headers and fills it from a row map.
 */
package com.db.execute;

import com.db.execute.imp.mybatis.MybatisSQLExecutor;
import com.taldatec.creator.Header;
import com.taldatec.creator.ProxyObjctFactory;
import com.taldatec.creator.ProxyObject;
import com.taldatec.creator.ProxyObjectList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SQLExecutor {
	static public Logger logger = LoggerFactory.getLogger(SQLExecutor.class);
	public static final byte TYPE_MYBATIS=1;
	@SuppressWarnings("unused")
	private static final byte DEFAULT_TYPE=TYPE_MYBATIS;
	private static Map<Byte,SQLExecutor> map=new HashMap<Byte, SQLExecutor>();
	static {
		map.put(TYPE_MYBATIS, new MybatisSQLExecutor());
	}
	public static SQLExecutor getInstance(){
		return map.get(DEFAULT_TYPE);
	}
	/**
	 * A null session falls back to the shared executor, which opens its own session for each call.
	 * Otherwise a fresh executor is built around the given session every time.
	 */
	public static SQLExecutor getInstance(SqlSession session){
		if (session==null) {
			return getInstance();
		}
		return new MybatisSQLExecutor(session); 
	}
	/**
	 * Any byte other than TYPE_MYBATIS returns null, since only that type is registered.
	 */
	public static SQLExecutor getInstance(byte type){
		return map.get(type);
	}
	
	
	public abstract boolean exec(String[] sqls)
			throws Exception;

	public boolean exec(String sql) throws Exception {
		return exec(new SQL(sql));
	}
	

	public abstract boolean exec(SQL sql)
			throws Exception;

	public abstract ProxyObjectList selectList(String query, Object ... params)throws Exception ;

	public abstract ProxyObject selectOne(String query, Object ... params) throws Exception ;
	
	
	public abstract boolean insert(String query, Object ... params) throws Exception ;

	public abstract int insert(SQL ... sqls) throws Exception ;
	
	public abstract int update(String query, Object ... params) throws Exception ;

	public abstract int update(SQL ... sqls) throws Exception ;
	
	public abstract boolean delete(String query, Object ... params) throws Exception ;

	public abstract int delete(SQL ... sqls) throws Exception ;
	
	/**
	 *  
	 * @param data   数据集合
	 * @return 返回代理对象
	 */
	public ProxyObject createProxy(List<Header> headers, Map<String, Object> data) {
	    // The headers define the proxy's fields and their types before any value is set. If two
	    // headers share a field name, the later header's type wins.
	    Map<String, Class<?>> proxy=new HashMap<String, Class<?>>();
	    for (Header header : headers) {
			proxy.put(header.getField(), header.getType());
		}
	    // create must run before setValue so the field map is complete. Every data key is then
	    // copied, including keys whose value is null.
	    ProxyObjctFactory contentProxy = ProxyObjctFactory.getInstance();
	    contentProxy.create(proxy);
	    for (String k :data.keySet()) {
	    	contentProxy.setValue(k, data.get(k));
		}
		return contentProxy.getObject();
	}
	public ProxyObjectList createProxy(List<Header> headers, List<Map<String, Object>> datas) {
		// Builds one proxy per row, all sharing the same headers. An empty row list gives an empty
		// ProxyObjectList.
		ProxyObjectList proxies = new ProxyObjectList();
		for (Map<String, Object> data : datas) {
			proxies.add(createProxy(headers, data));
		}
		return proxies;
	}
	public interface ExecuteCallBack {
		public void onSuccess();
		public void onError();
	}
}
