/*
 * Describes one database table as a name, a remark, a list of typed fields, a condition map and
 * optional links to other tables, and runs DDL and row statements for it through a SqlBuilder and
 * SQLExecutor. Fields come either from parse(), which takes the fields of the table the builder's
 * older() returns, or from annotated HTML through parse(html). create, alter, select, insert,
 * update and delete each throw until one of those has set the parsed flag. initData copies a JSON
 * object or map into the field values, and the condition map supplies the values for count,
 * select, update and delete. select then attaches to each row the data each TableConnection points
 * to.
 */
package com.db.create;

import cn.galronia.json.JsonDecoder;
import cn.galronia.json.JsonEncoder;
import cn.galronia.json.annotation.Json;

import com.db.create.exception.CreateTableException;
import com.db.create.exception.ValidException;
import com.db.create.sqlBuilder.SqlBuilder;
import com.db.create.sqlBuilder.SqlBuilderFacroty;
import com.db.execute.SQL;
import com.db.execute.SQLExecutor;
import com.galronia.cache.CacheFactory;
import com.taldatec.creator.Header;
import com.taldatec.creator.ProxyObject;
import com.taldatec.creator.ProxyObjectList;
import com.zh.base.utils.ClassUtil;
import com.zh.base.utils.DateTimeUtils;
import com.zh.base.utils.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class Table implements Serializable {
	private static final long serialVersionUID = 1974872381427195264L;
	/**
	 * Filled from SqlBuilderFacroty by getBuilder on first use when still null; call setBuilder to
	 * use a different builder.
	 */
	private SqlBuilder builder = null;
	@Json(level = 1)
	private String name;
	@Json(level = 1)
	private String remark;
	@Json(level = 1, type = Field.class)
	private List<Field<?>> fields = new ArrayList<Field<?>>();
	/**
	 * Set by parse(), parse(html) or setParsed; create, alter, select, insert, update and delete
	 * throw CreateTableException while it is false.
	 */
	private boolean parsed;
	/**
	 * Column-to-value map passed to the builder for count, select, update and delete. Entries stay
	 * between calls until overwritten or the map is replaced, and TableConnection.load writes its
	 * key value here on the linked table.
	 */
	private Map<String, Object> condition = new HashMap<String, Object>();
	/**
	 * Handed to SQLExecutor.getInstance on every executed statement; stays null unless setSession
	 * is called.
	 */
	private SqlSession session;
	private List<TableConnection> connections = new ArrayList<Table.TableConnection>();

	public Table() {
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
        // Builds a fresh Table with the same name and lets ClassUtil.copyObject copy state between
        // the two; a copy failure is only printed, and the new table is still returned.
        Table table = new Table(name);
        try {
        	ClassUtil.copyObject(table, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
    }

	public List<TableConnection> getConnections() {
		return connections;
	}

	public void setConnections(List<TableConnection> connections) {
		this.connections = connections;
	}
	
	/**
	 * Matches names case-insensitively, so removeField("id") removes a field named ID. Hits are
	 * gathered first because removing from the ArrayList while iterating it would throw
	 * ConcurrentModificationException. Names that match no field are ignored.
	 */
	public void removeField(String... names){
		List<Field<?>> tmp = new ArrayList<Field<?>>();
		for (Field<?> field : getFields()) {
			for (String name : names) {
				if(name.toUpperCase().equals(field.getName().toUpperCase())){
					tmp.add(field);
				}
			}
		}
		for (Field<?> field : tmp) {
			this.fields.remove(field);
		}
	}

	public SqlBuilder getBuilder() {
		if (this.builder == null) {
			this.builder = SqlBuilderFacroty.getBuilder();
		}
		return builder;
	}

	public void setBuilder(SqlBuilder builder) {
		this.builder = builder;
	}

	public Table(String name) {
		this.name = name;
		this.remark = "";
	}

	public Table(String name, String remark) {
		this.name = name;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	/**
	 * Uses the list's equals check, so adding a field already present leaves a single entry.
	 */
	public void addFiled(Field<?> field) {
		if (!fields.contains(field))
			fields.add(field);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Field<?>> getFields() {
		return fields;
	}

	public void setFields(List<Field<?>> fields) {
		this.fields = fields;
	}

	@Override
	public String toString() {
		return JsonEncoder.getInstance(getClass()).encode(this);
	}

	public String[] createSql() throws CreateTableException {
		return getBuilder().create(this);
	}
	
	/**
	 * Only the field list is replaced; connections and remark keep their current values.
	 */
	public boolean parse() throws Exception{
		Table table = older();
		this.fields = table.getFields();
		parsed = true;
		return true;
	}
	
	public boolean initData(String json) throws Exception{
		Map<String, Object> data = JsonDecoder.getInstance(Map.class).decodeMap(json);
		initData(data);
		return true;
	}
	
	/**
	 * Upper-cases every key so that field lookups ignore case. A value containing T that
	 * DateTimeUtils accepts as a date has every T replaced by a space, so a T-separated date-time
	 * becomes space-separated.
	 */
	public boolean initData(Map<String, Object> data) throws Exception{
		Map<String, Object> n_data = new HashMap<String, Object>();
		for (String key : data.keySet()) {
			Object val = data.get(key);
			if(val != null && val.toString().contains("T") && DateTimeUtils.validDate(val.toString())){
				//yyyy-mm-ddThh:mi:ss
				val = val.toString().replace("T", " ");
			}			
			n_data.put(key.toUpperCase(), val);
		}
		// Each field takes the first rule that applies. A missing key gets String2Obj of an empty
		// string. A numeric value for an Integer field is parsed as a double and truncated, so 3.9
		// becomes 3 and -3.9 becomes -3. A numeric value for a Double field is parsed. A non-Date
		// value for a Date field goes through formatUnknownString2Date. Any other non-String field
		// converts the value's text. Otherwise, meaning a String field or a Date value, the value
		// is stored as is. Keys with no matching field are ignored.
		for (Field field : getFields()) {
			String key = field.getName().toUpperCase();
			Object value = n_data.get(key);
			if(value == null){
				field.setValue(ClassUtil.String2Obj("", field.getType()));
				continue;
			}
			if(StringUtil.isNumber(value) && field.getType() == Integer.class){
				field.setValue((int)Double.parseDouble(value.toString()));
				continue;
			}
			if(StringUtil.isNumber(value) && field.getType() == Double.class){
				field.setValue(Double.parseDouble(value.toString()));
				continue;
			}
			if(value.getClass() != Date.class && field.getType() == Date.class){
				field.setValue(DateTimeUtils.formatUnknownString2Date(value.toString()));
				continue;
			}
			if(field.getType() != String.class && value.getClass() != Date.class){
				field.setValue(ClassUtil.String2Obj(value.toString(), field.getType()));
				continue;
			}
			field.setValue(value);
		}
		return true;
	}

	/**
	 * Builds the table from HTML under this table's name and remark, then takes over both its
	 * fields and its connections.
	 */
	public boolean parse(String html) throws Exception {
		Table table = TableBuilder.fromHtml(html, getName(), getRemark());
		this.fields = table.getFields();
		this.connections = table.getConnections();
		this.parsed = true;
		return true;
	}

	public String[] dropSql() throws CreateTableException {
		return getBuilder().drop(this);
	}

	public String[] alterSql(boolean doDelete) throws Exception {
		return getBuilder().alter(this, doDelete);
	}

	public boolean create() throws Exception {
		if (!parsed) {
			throw new CreateTableException("请先调用 parse() 或者 parse(html) 进行初始化");
		}
		return SQLExecutor.getInstance(session).exec(
				getBuilder().create(this));
	}

	public boolean drop() throws Exception {
		return SQLExecutor.getInstance(session).exec(
				getBuilder().drop(this));
	}

	public boolean alter(boolean doDelete) throws Exception {
		if (!parsed) {
			throw new CreateTableException("请先调用 parse() 或者 parse(html) 进行初始化");
		}
		return SQLExecutor.getInstance(session).exec(
				getBuilder().alter(this, doDelete));
	}

	public Table older() throws Exception{
		return getBuilder().older(this);
	}

	public boolean exist() throws Exception {
		return getBuilder().exist(getName());
	}

	/**
	 * Runs the builder's count SQL with the current condition and reads the TOTLE column of the
	 * single returned row; a null value gives 0.
	 */
	public int totle() throws Exception {
		SQL sql = getBuilder().count(this, getCondition());
		Object object = SQLExecutor.getInstance(session)
				.selectOne(sql.getSql(),sql.getParam()).getValue("TOTLE");
		if (object == null) {
			return 0;
		} else {
			if (object instanceof BigDecimal) {
				// Some drivers return counts as BigDecimal (Oracle), others Long (H2) or Integer.
				object = ((BigDecimal) object).intValue();
			}
			return ((Number) object).intValue();
		}
	}

	public ProxyObjectList select() throws Exception {
		if (!parsed) {
			throw new CreateTableException("请先调用 parse() 或者 parse(html) 进行初始化");
		}
		SQL sql = getBuilder().select(this, getCondition());
		ProxyObjectList objects = SQLExecutor.getInstance(session).selectList(
				sql.getSql(),sql.getParam());
		// Without connections the rows are returned as the executor gave them.
		if(getConnections().size() != 0){
			for (ProxyObject proxyObject : objects) {
				for (TableConnection connection : getConnections()) {
					// The linking column is read from the row under its upper-cased name, and a
					// null value skips that link for that row.
					Object o = proxyObject.getValue(connection.getTableField().toUpperCase());
					Object object = null;
					Class<?> type = null;
					if(o == null){
						continue;
					}
					if (o instanceof BigDecimal || o instanceof Double) {
						// A BigDecimal (Oracle NUMBER) or Double (SQL Server float) key is narrowed
						// to int so it matches cache keys and condition values.
						o = ((Number) o).intValue();
					}
					// With a Java type set, the linked object comes from that type's cache, keyed
					// by the value. Otherwise the link queries its own table copy, and the runtime
					// class of the result becomes the header type. load overwrites the link's data
					// on every row, so the data is read right after the call.
					if ((type = connection.getJavaType()) != null) {
						object = CacheFactory.getCache(type).get(o);
					} else {
						connection.load(o);
						object = connection.getData();
						type = object.getClass();
					}
					// The added column is named linking column, underscore, linked table name in
					// lower case, so plan_id linked to table PLAN gives plan_id_plan.
					proxyObject.addValue(new Header(connection.getTableField()+"_"+connection.getTable().getName().toLowerCase(), type), object);
				}
			}
			return objects;
		}else{
			return objects;
		}
	}

	public boolean insert() throws Exception {
		if (!parsed) {
			throw new CreateTableException("请先调用 parse() 或者 parse(html) 进行初始化");
		}
		SQL sql = getBuilder().insert(this);
		List<SQL> sqls = new LinkedList<SQL>();
		sqls.add(sql);
		// The single statement is wrapped in an array for SQLExecutor.insert, and a positive
		// returned count means success.
		if (SQLExecutor.getInstance(session).insert(sqls.toArray(new SQL[] {})) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int update() throws Exception {
		if (!parsed) {
			throw new CreateTableException("请先调用 parse() 或者 parse(html) 进行初始化");
		}
		List<SQL> sqls = new LinkedList<SQL>();
		SQL sql = getBuilder().update(this, getCondition());
		sqls.add(sql);
		// Returns the count that SQLExecutor.update reports for the one update statement.
		return SQLExecutor.getInstance(session).update(sqls.toArray(new SQL[]{}));
	}

	public boolean delete() throws Exception {
		if (!parsed) {
			throw new CreateTableException("请先调用 parse() 或者 parse(html) 进行初始化");
		}
		SQL sql = getBuilder().delete(this, getCondition());
		return SQLExecutor.getInstance(session).delete(sql.getSql(),sql.getParam());
	}

	public Map<String, Object> getCondition() {
		return condition;
	}

	public void setCondition(Map<String, Object> condition) {
		this.condition = condition;
	}

	public SqlSession getSession() {
		return session;
	}

	public void setSession(SqlSession session) {
		this.session = session;
	}

	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public boolean valid() throws ValidException {
		return true;
	}
	
	/**
	 * Links a column of the owning table to a column of another table, given as TABLE.COLUMN. The
	 * target Table is looked up in the Table cache by name; on a miss it is built, parsed from the
	 * database and cached. The link then keeps a clone rather than the cached instance.
	 */
	public static class TableConnection implements Serializable{

		private static final long serialVersionUID = -7602967584886470464L;
		private Table table;
		/**
		 * Result of the last load: the single row when the select returned exactly one, otherwise
		 * the whole list, including an empty one.
		 */
		private Object data;
		/**
		 * Column of the owning table whose value select reads for this link; TableBuilder sets it
		 * from db-name.
		 */
		private String tableField;
		/**
		 * Column of the linked table under which load puts the lookup value.
		 */
		private String field;
		/**
		 * When set, select takes the linked object from this type's cache instead of running a
		 * query.
		 */
		private Class<?> javaType;
		
		public TableConnection(String condition) throws CreateTableException{
			// Splits on a literal dot, so PLAN.ID gives table PLAN and field ID. A string without
			// a dot makes tableInf[1] throw ArrayIndexOutOfBoundsException outside the try.
			String[] tableInf = condition.split("[.]");
			String tableName = tableInf[0];
			this.field = tableInf[1];
			try {
				this.table = CacheFactory.getCache(Table.class).get(tableName);
				if(this.table == null){
					this.table = new Table(tableName);
					this.table.parse();
					CacheFactory.getCache(Table.class).add(this.table.getName(), this.table);
				}
				this.table = (Table) this.table.clone();
			} catch (Exception e) {
				// without its parsed table the link can neither select nor load, so the caller learns of it
				throw new CreateTableException(tableName + ": " + e);
			}
		}
		
		public void load(Object val) throws Exception{
			// Puts the value into the linked table's condition and runs its select; a later call
			// for the same field overwrites the previous value.
			this.table.getCondition().put(this.field, val);
			ProxyObjectList list = this.table.select();
			if(list.size() == 1){
				this.data = list.get(0);
			}else{
				this.data = list;
			}
		}
		
		/**  
		 * @return the javaType  
		 */
		public Class<?> getJavaType() {
			return javaType;
		}

		/**  
		 * @param javaType the javaType to set  
		 */
		public void setJavaType(Class<?> javaType) {
			this.javaType = javaType;
		}

		/**  
		 * @return the table  
		 */
		public Table getTable() {
			return table;
		}
		/**  
		 * @param table the table to set  
		 */
		public void setTable(Table table) {
			this.table = table;
		}
		/**  
		 * @return the data  
		 */
		public Object getData() {
			return data;
		}
		/**  
		 * @param data the data to set  
		 */
		public void setData(Object data) {
			this.data = data;
		}
		/**  
		 * @return the field  
		 */
		public String getField() {
			return field;
		}
		/**  
		 * @param field the field to set  
		 */
		public void setField(String field) {
			this.field = field;
		}

		/**  
		 * @return the tableField  
		 */
		public String getTableField() {
			return tableField;
		}

		/**  
		 * @param tableField the tableField to set  
		 */
		public void setTableField(String tableField) {
			this.tableField = tableField;
		}
		
	}

}
