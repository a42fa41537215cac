/*
 * Turns Table and Field descriptions into Oracle SQL: DDL text for creating, altering and dropping
 * tables, and parameterized SELECT, COUNT, INSERT, UPDATE and DELETE statements returned as SQL
 * objects that carry their bound values. The current schema is read through SQLExecutor from the
 * user_tab_columns, user_tab_comments and user_col_comments views. alter compares that result with
 * the wanted Table and also runs a row count. The query methods share one condition language: a
 * map key is a field name with a condition word before or after it, optionally prefixed by a
 * linked table and a dot. buildConditionSql turns each matched key into a SQL fragment and appends
 * its values to a parameter list in the order the placeholders appear. The static j2o map and
 * keyword list are shared by all instances and filled once in the static block.
 */
package com.db.create.sqlBuilder.imp;

import com.db.create.Field;
import com.db.create.Table;
import com.db.create.exception.CreateTableException;
import com.db.create.sqlBuilder.SqlBuilder;
import com.db.execute.SQL;
import com.db.execute.SQLExecutor;
import com.taldatec.creator.ProxyObject;
import com.zh.base.utils.ListUtil;
import com.zh.base.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 此类是Oracle的SqlBuilder，主要功能是建表、修改表、删除表、检查表是否存在、查看是否有数据等功能
 * 使用SQLExecutor读取现有的表结构
 *
 */
public class OracleSqlBuilder implements SqlBuilder {
	private static final long serialVersionUID = -3980196604900425931L;

	// kept in insertion order: getJavaType gives the first type put for a database type (Double for NUMBER)
	private final static Map<Class<?>, String> j2o = new LinkedHashMap<Class<?>, String>();
	/**
	 * Reserved words in exact upper and lower case. createField checks a name with a
	 * case-sensitive contains, so "DATE" and "date" are refused while mixed case such as "Date" is
	 * not.
	 */
	private final static List<String> keyword = new ArrayList<String>();
	
	static {
		// All eight numeric classes map to NUMBER. That value is how buildSelectTemp, delete,
		// update and count decide that a field gets GT and LT keys, and how buildConditionSql
		// picks numeric comparisons.
		j2o.put(Double.class, "NUMBER");
		j2o.put(Integer.class, "NUMBER");
		j2o.put(Long.class, "NUMBER");
		j2o.put(Float.class, "NUMBER");

		j2o.put(double.class, "NUMBER");
		j2o.put(int.class, "NUMBER");
		j2o.put(long.class, "NUMBER");
		j2o.put(float.class, "NUMBER");

		j2o.put(Date.class, "DATE");
		// createField and alterAdd replace the ${data-length} placeholder with the field length. A
		// String longer than 4000 becomes CLOB instead.
		j2o.put(String.class, "VARCHAR2(${data-length})");

		String kw = "ACCESS,ADD,ALL,ALTER,AND,ANY,AS,ASC,AUDIT,BETWEEN,BY,CHAR,CHECK,CLUSTER,COLUMN,COMMENT,COMPRESS,CONNECT,CREATE,CURRENT,DATE,DECIMAL,DEFAULT,DELETE,DESC,DISTINCT,DROP,ELSE,EXCLUSIVE,EXISTS,FILE,FLOAT,FOR,FROM,GRANT,GROUP,HAVING,IDENTIFIED,IMMEDIATE,IN,INCREMENT,INDEX,INITIAL,INSERT,INTEGER,INTERSECT,INTO,IS,LEVEL,LIKE,LOCK,LONG,MAXEXTENTS,MINUS,MLSLABEL,MODE,MODIFY,NOAUDIT,NOCOMPRESS,NOT,NOWAIT,NULL,NUMBER,OF,OFFLINE,ON,ONLINE,OPTION,OR,ORDER,P,CTFREE,PRIOR,PRIVILEGES,PUBLIC,RAW,RENAME,RESOURCE,REVOKE,ROW,ROWID,ROWNUM,ROWS,SELECT,SESSION,SET,SHARE,SIZE,SMALLINT,START,SUCCESSFUL,SYNONYM,SYSDATE,TABLE,THEN,TO,TRIGGER,UID,UNION,UNIQUE,UPDATE,USER,VALIDATE,VALUES,VARCHAR,VARCHAR2,VIEW,WHENEVER,WHERE,WITH,access,add,all,alter,and,any,as,asc,audit,between,by,char,check,cluster,column,comment,compress,connect,create,current,date,decimal,default,delete,desc,distinct,drop,else,exclusive,exists,file,float,for,from,grant,group,having,identified,immediate,in,increment,index,initial,insert,integer,intersect,into,is,level,like,lock,long,maxextents,minus,mlslabel,mode,modify,noaudit,nocompress,not,nowait,null,number,of,offline,on,online,option,or,order,p,ctfree,prior,privileges,public,raw,rename,resource,revoke,row,rowid,rownum,rows,select,session,set,share,size,smallint,start,successful,synonym,sysdate,table,then,to,trigger,uid,union,unique,update,user,validate,values,varchar,varchar2,view,whenever,where,with";
		keyword.addAll(Arrays.asList(kw.split(",")));
	}

	/**
	 * Reverse lookup by prefix: the first entry whose type text starts with otype wins. So
	 * "VARCHAR2" and "VARCHAR" give String, "DATE" gives Date, and a type with no entry, such as
	 * CLOB, gives null, which leaves older's Field without a Java type.
	 */
	private static Class<?> getJavaType(String otype){
		for (Class<?> key : j2o.keySet()) {
			String value = j2o.get(key);
			if(value.startsWith(otype)){
				return key;
			}
		}
		return null;
	}
	/**
	 * Returns the statements in execution order: the CREATE TABLE, then at most one primary-key
	 * ALTER, then the table comment and one comment per field. Nothing is executed here, and a
	 * field error from createField throws CreateTableException before any text is returned.
	 */
	public String[] create(Table table) throws CreateTableException{
		List<String> sqls = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE " + table.getName());
		builder.append("(\n\t");
		int index = 0;
		for(Field<?> field : table.getFields()){
			if(index++ != 0){
				builder.append(",\n\t");
			}
			builder.append(createField(field));
		}
		builder.append("\n)");
		sqls.add(builder.toString());
		sqls.addAll(createPK(table));
		sqls.addAll(createRemark(table));
		return sqls.toArray(new String[0]);
	}
	/**
	 * Builds one COMMENT ON TABLE plus one COMMENT ON COLUMN per field. Each single quote is
	 * doubled, so it's becomes 'it''s' inside the literal. String.valueOf writes a null remark as
	 * the text null.
	 */
	private List<String> createRemark(Table table){
		List<String> sqls = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		builder.append("comment on table ");
		builder.append(table.getName());
		builder.append(" is '" + String.valueOf(table.getRemark()).replace("'", "''") + "'");
		sqls.add(builder.toString());
		
		for(Field<?> field : table.getFields()){
			builder = new StringBuilder();
			builder.append("comment on column ");
			builder.append(table.getName() + "." + field.getName());
			builder.append(" is '" + String.valueOf(field.getRemark()).replace("'", "''") + "'");
			sqls.add(builder.toString());
		}
		return sqls;
	}
	
	/**
	 * Gathers every field marked as a key into a single constraint named after the table and the
	 * first key field. Returns an empty list when no field is a key.
	 */
	private List<String> createPK(Table table){
		List<String> sqls = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		for(Field<?> field : table.getFields()){
			if(!field.isPk()) continue;
			if(builder.length()!=0){
				// a table has one primary key: further key fields join its column list
				builder.insert(builder.length() - 1, "," + field.getName());
				continue;
			}
			String pkn = table.getName() + "_" + field.getName() + "_PK";
			// Names of 30 or more characters are cut to 25 plus _PK, 28 in all.
			// CUSTOMER_ORDER_HISTORY with ORDER_ID gives 34 characters, shortened to
			// CUSTOMER_ORDER_HISTORY_OR_PK.
			if(pkn.length()>=30){
				pkn = pkn.substring(0,25).concat("_PK");
			}
			builder.append("alter table " + table.getName());
			builder.append(" add constraint " + pkn);
			builder.append(" primary key (" + field.getName() + ")");
		}
		if(builder.length()!=0){
			sqls.add(builder.toString());
		}
		return sqls;
	}
	
	/**
	 * Produces one column definition such as NAME VARCHAR2(50) not null. Only the name, the type
	 * and the not-null flag are written; the default value is not.
	 */
	private String createField(Field<?> field) throws CreateTableException {
		if(keyword.contains(field.getName())){
			throw new CreateTableException(field.getName() + " 是关键字！");
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(field.getName());
		buffer.append(" ");
		String type = j2o.get(field.getType());
		if(type==null){
			throw new CreateTableException(field.getName() + " 的类型不支持！");
		}
		// Lengths up to 4000 fill the placeholder; NUMBER and DATE have none and stay as they are.
		// Above 4000 a String becomes CLOB (length 5000 gives CLOB), while other types keep their
		// plain type text.
		if(field.getLength()<=4000){
			type = type.replace("${data-length}", String.valueOf(field.getLength()));
		}else{
			if(field.getType()==String.class){
				type="CLOB";
			}
		}
		buffer.append(type);
		if(field.isNotNull()){
			buffer.append(" not null");
		}
		return buffer.toString();
	}
	
	/**
	 * Yields one ALTER TABLE ... ADD with the same type choice as createField. It neither checks
	 * the reserved-word list nor adds not null.
	 */
	public String alterAdd(Field<?> field,String tableName) throws CreateTableException{
		StringBuffer buffer = new StringBuffer();
		String type = j2o.get(field.getType());
		if(type==null){
			throw new CreateTableException(field.getName() + " 的类型不支持！");
		}
		type = type.replace("${data-length}", String.valueOf(field.getLength()));
		if(field.getLength()<=4000){
			type = type.replace("${data-length}", String.valueOf(field.getLength()));
		}else{
			if(field.getType()==String.class){
				type="CLOB";
			}
		}
		buffer.append("alter table ");
		buffer.append(tableName);
		buffer.append(" add ");
		buffer.append(field.getName());
		buffer.append(" " + type);
		return buffer.toString();
	}
	
	public String alterDrop(Field<?> field,String tableName){
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		buffer.append(tableName);
		buffer.append(" drop column ");
		buffer.append(field.getName());
		return buffer.toString();
	}
	
	public String alterRename(String old,String new_,String tableName){
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		buffer.append(tableName);
		buffer.append(" rename column ");
		buffer.append(old);
		buffer.append(" to " + new_);
		return buffer.toString();
	}

	/**
	 * Compares the wanted table n with the one read back by older. Each field of n not found among
	 * the current columns gets an ADD. Each current column missing from n gets a DROP, but only
	 * when doDelete is set and the table has no rows. Columns present in both are left unchanged.
	 * The table must already exist, since its columns are read and its rows counted first.
	 */
	@Override
	public String[] alter(Table n, boolean doDelete) throws Exception{
		Table o = this.older(n.getName());
		String has_data_sql = "SELECT COUNT(*) as DSIZE FROM " + n.getName();
		ProxyObject object = SQLExecutor.getInstance().selectOne(has_data_sql);
		// Oracle returns an unquoted alias in upper case, hence DSIZE. A count that is not a
		// Number leaves hasData false.
		Object obj = object.getValue("DSIZE");
		boolean hasData = false;
		if(obj!=null && obj instanceof Number){
			hasData = ((Number)obj).intValue()>0;
		}
		List<String> sqls = new ArrayList<String>();
		for(Field<?> field : n.getFields()){
			Field<?> tmp = ListUtil.findObjectInList(o.getFields(), field);
			if(tmp==null){
				sqls.add(this.alterAdd(field,n.getName()));
			}
		}
		if(doDelete && !hasData){
			for(Field<?> field : o.getFields()){
				Field<?> tmp = ListUtil.findObjectInList(n.getFields(), field);
				if(tmp==null){
					sqls.add(this.alterDrop(field,n.getName()));
				}
			}
		}
		// Comments for every field of n, new or old, are issued again, so remarks changed in n
		// reach the database.
		sqls.addAll(createRemark(n));
		return sqls.toArray(new String[0]);
	}

	@Override
	public String[] drop(Table table) {
		return new String[]{"DROP TABLE " + table.getName()};
	}

	/**
	 * Reads the current definition into a new Table named by the upper-cased name. It takes the
	 * table comment first, then handles every row of user_tab_columns with one extra query per
	 * column for its comment. Each field gets its type from getJavaType, its length from
	 * DATA_LENGTH and not-null when NULLABLE is N, and is marked selectable.
	 */
	@Override
	public Table older(String name) throws Exception {
		// Unquoted Oracle names are stored in upper case in these views, so the lookups compare
		// against the upper-cased name.
		name=name.toUpperCase();
		ProxyObject tableinfo = SQLExecutor.getInstance().selectOne("select comments as remark  from user_tab_comments where table_name='"+name+"'");
		List<ProxyObject> list = SQLExecutor.getInstance().selectList("select * from user_tab_columns where table_name=upper('"+name+"')");
		String rem = "";
		if(tableinfo!=null){
			rem = tableinfo.getValue("REMARK");
		}
		Table table = new Table(name,rem);
		for (ProxyObject object : list) {
			String c_name = object.getValue("COLUMN_NAME");
			ProxyObject c_remark = SQLExecutor.getInstance().selectOne("select comments as remark from user_col_comments where table_name='"+name+"' AND COLUMN_NAME='"+c_name+"'");
			String remark = (c_remark!=null)?c_remark.getValue("REMARK"):"";
			Class<?> type = getJavaType(object.getValue("DATA_TYPE"));
			// DATA_LENGTH comes back as a BigDecimal. For NUMBER and DATE columns it is the byte
			// size Oracle stores, not a precision.
			BigDecimal length = object.getValue("DATA_LENGTH");
			Object defaultValue = object.getValue("DATA_DEFAULT");
			boolean notNull = "N".equals(object.getValue("NULLABLE"));
			Field<?> field = new Field<>(c_name, type, length.intValue(), notNull, defaultValue, remark);
			field.setCanSelect(true);
			table.addFiled(field);
		}
		return table;
	}

	/**
	 * Queries user_tables with the upper-cased name as a bound parameter, so only tables of the
	 * current schema are found.
	 */
	@Override
	public boolean exist(String name) throws Exception {
		String sql = "select TABLE_NAME from user_tables where table_name = ?";
		if(SQLExecutor.getInstance().selectList(sql, name.toUpperCase()).size()>0){
			return true;
		}
		return false;
	}

	/**
	 * Works out which linked tables a condition refers to and returns the FROM addition and the
	 * join predicate. Returns null when there is no condition or no key contains a dot. A key like
	 * dept.nameLIKE selects the connection whose lower-cased table name is dept, and each
	 * connection is taken once however many keys name it.
	 */
	public String[] buildTableConnect(Table table, Map<String, Object> condition) throws Exception{
		List<Table.TableConnection> connections = table.getConnections();
		List<String> do_conn = new ArrayList<String>();
		if(condition==null){
			return null;
		}
		for(Map.Entry<String, Object> entry : condition.entrySet()){
			String key = entry.getKey();
			if(key.contains(".")){
				do_conn.add(key.toLowerCase());
			}
		}
		if(do_conn.size()==0){
			return null;
		}
		List<Table.TableConnection> dc = new ArrayList<Table.TableConnection>();
		for(Table.TableConnection tc : connections){
			String cn = tc.getTable().getName().toLowerCase();
			for(String conditionKey : do_conn){
				String[] keyParts = conditionKey.split("[.]");
				if(keyParts[0].equals(cn)){
					if(!dc.contains(tc)){
						dc.add(tc);
					}
				}
			}
		}
		StringBuilder tables = new StringBuilder();
		StringBuilder where = new StringBuilder();
		byte flag = 0;
		// Each linked table is aliased by its own lower-cased name and joined to the main alias u.
		// A connection to DEPT with field ID and table field DEPT_ID gives "dept dept " and
		// "dept.ID=u.DEPT_ID"; several are joined by commas and by and.
		for(Table.TableConnection tableConnection : dc){
			if(flag++!=0){
				tables.append(",");
				where.append(" and ");
			}
			String tableName = tableConnection.getTable().getName().toLowerCase();
			tables.append(tableName).append(" ").append(tableName.concat(" "));
			where.append(tableName).append(".").append(tableConnection.getField());
			where.append("=").append("u.").append(tableConnection.getTableField());
		}
		return new String[]{tables.toString(),where.toString()};
	}
	
	/**
	 * Registers every condition key a field accepts, all pointing at that field. For NAME that is
	 * the plain key, NAMELT and NAMEGT for dates and numbers, NAMELIKE for strings, START or END
	 * before or after the name, and the IN, NOT, NOTNULL and ISNULL suffixes. Keys are later
	 * matched exactly, so their case must match the field name.
	 */
	public void buildSelectTemp(Map<String, Field<?>> selectTemp,Table table){
		for(Field<?> field : table.getFields()){
			selectTemp.put(field.getName(), field);
			if(field.getType()==Date.class||"NUMBER".equals(j2o.get(field.getType()))){
				selectTemp.put(field.getName() + "LT", field);
				selectTemp.put(field.getName() + "GT", field);
			}
			if(field.getType()==String.class){
				selectTemp.put(field.getName() + "LIKE", field);
			}
			selectTemp.put(field.getName() + "START", field);
			selectTemp.put("START" + field.getName(), field);
			selectTemp.put(field.getName() + "END", field);
			selectTemp.put("END" + field.getName(), field);
			selectTemp.put(field.getName() + "IN", field);
			selectTemp.put(field.getName() + "NOT",field);
			selectTemp.put(field.getName() + "NOTNULL",field);
			selectTemp.put(field.getName() + "ISNULL",field);
		}
	}

	// the linked tables' fields as TABLE.FIELD condition keys (in lower case)
	private void buildConnectionTemp(Map<String, Field<?>> selectTemp,Table table){
		for(Table.TableConnection tc : table.getConnections()){
			Map<String, Field<?>> temp = new HashMap<String, Field<?>>();
			this.buildSelectTemp(temp, tc.getTable());
			for(Map.Entry<String, Field<?>> entry : temp.entrySet()){
				// A linked DEPT field NAME gives dept.namelike. Callers lower-case dotted keys
				// before the lookup so they match.
				selectTemp.put((tc.getTable().getName() + "." + entry.getKey()).toLowerCase(), entry.getValue());
			}
		}
	}
	
	/**
	 * SELECT
	 * <fields>
	 * FROM <TABLE>
	 * WHERE id = ?
	 * 		AND
	 * 		id > ?
	 * 		OR name like ?
	 * 		AND create_date > ?
	 * 		AND create_date < ?
	 *_orfield为对应字段或条件_或(`OR`)
	 */
	@Override
	public SQL select(Table table, Map<String, Object> condition) throws Exception {
		// Wraps the query twice for Oracle paging. The middle level numbers the inner rows by
		// rownum as rownum_, and the outer level filters on rownum_, so sorting happens before
		// numbering.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * from ( select row_.*, rownum rownum_ from ( select ");
		
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> selectTemp = new HashMap<String, Field<?>>();
		int flag = 0;
		ListUtil.removeRepeat(table.getFields());
		for(Field<?> field : table.getFields()){
			// Only selectable fields are listed, as u.X AS X. flag counts them, and when none are
			// listed u.* is used instead.
			if(!field.isCanSelect()){
				continue;
			}
			if(flag++!=0){
				sql.append(",");
			}
			sql.append(" u.");
			sql.append(field.getName());
			sql.append(" AS ");
			sql.append(field.getName());
		}
		
		this.buildSelectTemp(selectTemp,table);
		this.buildConnectionTemp(selectTemp,table);
		// Join tables come only from dotted condition keys, so without such keys the FROM holds
		// just the main table.
		String []connection = this.buildTableConnect(table, condition);
		if(table.getFields().size()==0 || flag==0){
			sql.append(" u.* ");
		}
		sql.append(" from " + table.getName() + " u ");
		if(connection!=null){
			sql.append(",").append(connection[0]);
		}
		// Sorting and paging sit inside this branch, so a null or empty condition map gives
		// neither.
		if(condition!=null && condition.size()!=0){
			// WHERE 1=1 lets every later term start with AND or OR.
			sql.append(" WHERE 1=1 ");
			if(connection!=null){
				sql.append(" AND ").append(connection[1]);
			}
			flag=0;
			String t = " AND ";
			for(String key : condition.keySet()){
				t=" AND ";
				String n_key = key;
				// A key ending in _or is joined with OR and looked up without the suffix, so
				// NAMELIKE_or adds OR plus the NAMELIKE condition. In SQL AND binds tighter than
				// OR, so such a term is an alternative to everything before it.
				if(n_key.endsWith("_or")){
					t=" OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				String s_key = n_key.contains(".")?n_key.toLowerCase():n_key;
				// Keys naming no field, such as sortField, sortOrder and the paging keys, are
				// skipped here and never reach the condition text.
				if(!selectTemp.keySet().contains(s_key)){
					continue;
				}
				Field<?> field = selectTemp.get(s_key);
				sql.append(t);
				//增加参数
				sql.append(buildConditionSql(field, n_key, condition.get(key), param));
			}
			// only a field of the table sorts, only ASC or DESC orders
			Field<?> sortField = StringUtil.isNullOrEmpty(condition.get("sortField"))?null:ListUtil.findObjectInList(table.getFields(), new Field<>(condition.get("sortField").toString().trim(), null, ""));
			if(sortField!=null){
				sql.append(" ORDER BY ");
				sql.append(sortField.getName());
				String sortOrder = String.valueOf(condition.get("sortOrder")).trim();
				if("ASC".equalsIgnoreCase(sortOrder) || "DESC".equalsIgnoreCase(sortOrder)){
					sql.append(" ").append(sortOrder.toUpperCase());
				}
			}
			
			sql.append(") row_ )");
			// Paging needs all three values. With maxResults 10, pageIndex 2 and firstResult 20,
			// rownum_ 21 to 30 are kept. These values are appended after the condition values
			// because their placeholders come last in the text.
			if(condition.get("firstResult")!=null && condition.get("maxResults") != null  && condition.get("pageIndex")!=null){
				sql.append(" WHERE rownum_ <= (?*(?+1)) and rownum_ > ?");
				param.add(condition.get("maxResults"));
				param.add(condition.get("pageIndex"));
				param.add(condition.get("firstResult"));
			}
		}else{
			sql.append(") row_ )");
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}
	/**
	 * The condition words a key may carry, the same nine that buildSelectTemp registers.
	 */
	public final static String[] search_kw = new String[]{"IN","LIKE","START","NOTNULL","NOT","GT","LT","END","ISNULL"};
	// adds the values it binds to param
	private String buildConditionSql(Field<?> field,String key,Object value,List<Object> param){
		StringBuilder builder = new StringBuilder();
		// Callers pass the field found in their key map. Without one, a field named by the key and
		// typed by the value's class is made.
		if(field==null){
			field = new Field<>(key, value.getClass(), "");
		}
		// the column is the field's own name (END_DATE, MARGIN); the key is cut to the condition word
		// it adds before or after that name (" GT", "START "; " " for none), so no part of the name is
		// taken for one
		String kf = field.getName();
		String type =j2o.get(field.getType());
		// qz is the table alias with its dot: the lower-cased prefix of a dotted key, such as
		// dept., or u. for the main table.
		String qz = key.contains(".")?key.substring(0, key.indexOf('.') + 1).toLowerCase():" u.";
		String k = key.substring(key.indexOf('.') + 1).toUpperCase();
		// With field NAME, NAMELIKE gives " LIKE" and ENDNAME gives "END ". NAME alone gives " ",
		// which falls through to the equality branches.
		key = k.startsWith(kf.toUpperCase()) ? " " + k.substring(kf.length()) : k.substring(0, k.length() - kf.length()) + " ";
		boolean bind = true;
		
		// The side of the space picks the match. START before the name gives ? like col||'%',
		// meaning the value begins with the column's text. START after the name gives col like
		// ?||'%', meaning the column begins with the value. END works the same way for endings.
		if(key.startsWith("START")){
			builder.append(" ? like ").append(qz).append(kf).append("||'%'");
		}else if(key.endsWith("START")){
			builder.append(qz).append(kf+" like ?||'%' ");
		}else if(key.startsWith("END")){
			builder.append(" ? like '%'||").append(qz).append(kf);
		}else if(key.endsWith("END")){
			builder.append(qz).append(kf+" like '%'||? ");
		}else if(key.endsWith("NOT")){
			builder.append(qz).append(kf);
			builder.append(" !=?");
		}else if(key.endsWith("NOTNULL")){
			builder.append(qz).append(kf);
			builder.append(" IS NOT NULL");
			bind = false;
		}else if(key.endsWith("ISNULL")){
			builder.append(qz).append(kf);
			builder.append(" IS NULL");
			bind = false;
		}else{
			// Numbers compare inclusively: GT becomes >= and LT becomes <=.
			if("NUMBER".equals(type)){
				builder.append(qz).append(kf);
				if(key.endsWith("GT")){
					builder.append(" >=?");
				}else if(key.endsWith("LT")){
					builder.append(" <=?");
				}else if(key.endsWith("IN")){
					StringBuilder inValues = new StringBuilder();
					// Each item is bound as its own string parameter, and periods separate items
					// just as commas do: "1,2.3" gives IN(?,?,?) with "1", "2" and "3".
					String []parts=value.toString().replace(".", ",").split("[,]");
					int flag=0;
					for(String s : parts){
						if(flag++!=0){
							inValues.append(",");
						}
						inValues.append("?");
						param.add(s);
					}
					builder.append(" IN(").append(inValues).append(")");
					// bind is cleared because the items were already added one by one.
					bind = false;
				}else{
					builder.append(" =?");
				}
			}else if(field.getType()==Date.class){
				// Date values are bound as text and parsed by to_date in the form year-month-day
				// hours:minutes:seconds on a 24-hour clock.
				builder.append(qz).append(kf);
				if(key.endsWith("GT")){
					builder.append(" >= to_date(?,'YYYY-MM-DD HH24:MI:SS')");
				}else if(key.endsWith("LT")){
					builder.append(" <= to_date(?,'YYYY-MM-DD HH24:MI:SS')");
				}else{
					builder.append(" = to_date(?,'YYYY-MM-DD HH24:MI:SS')");
				}
			}else if(field.getType()==String.class){
				if(key.endsWith("LIKE")){
					// LIKE for strings is a substring test: instr returns the 1-based position of
					// the value, or 0 when it is absent, so no % wildcards are involved.
					builder.append(" instr (").append(qz).append(kf).append(",?)>0");
				}else if(key.endsWith("IN")){
					builder.append(qz).append(kf);
					StringBuilder inValues = new StringBuilder();
					String []parts=String.valueOf(value).replace(".", ",").split("[,]");
					int flag=0;
					for(String s : parts){
						if(flag++!=0){
							inValues.append(",");
						}
						inValues.append("?");
						param.add(s);
					}
					builder.append(" IN(").append(inValues).append(")");
					bind = false;
				}else{
					builder.append(qz).append(kf);
					builder.append("=?");
				}
			}else{
				builder.append(qz).append(kf);
				builder.append(" =?");
			}
		}
		if(bind){
			param.add(value);
		}
		return builder.toString();
	}
	/**
	 * Deletes from the main table only, because dotted keys are never in the key map. Keys naming
	 * no field are skipped, so a map holding only such keys leaves just WHERE 1=1. That map, like
	 * a null or empty one, targets every row.
	 */
	@Override
	public SQL delete(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM " + table.getName() + " u");
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> selectTemp = new HashMap<String, Field<?>>();
		// buildSelectTemp below registers these keys again; the map simply keeps the same field
		// under each key.
		for(Field<?> field : table.getFields()){
			selectTemp.put(field.getName(), field);
			if(field.getType()==Date.class || "NUMBER".equals(j2o.get(field.getType()))){
				selectTemp.put(field.getName() + "LT", field);
				selectTemp.put(field.getName() + "GT", field);
			}
			if(field.getType()==String.class){
				selectTemp.put(field.getName() + "LIKE", field);
			}
		}
		this.buildSelectTemp(selectTemp, table);
		if(condition!=null && condition.size()!=0){
			sql.append(" WHERE  1=1 ");
			String t = " AND ";
			for(String key : condition.keySet()){
				t=" AND ";
				String n_key = key;
				if(n_key.endsWith("_or")){
					t=" OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				if(selectTemp.keySet().contains(n_key)){
					Field<?> field = selectTemp.get(n_key);
					sql.append(t);
					sql.append(this.buildConditionSql(field,n_key,condition.get(key),param));
				}
			}
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	/**
	 * Lists only insertable fields and binds each one's value, or its default value when the value
	 * is null. Fields ID and NAME give INSERT INTO T(ID,NAME) VALUES (?,?).
	 */
	@Override
	public SQL insert(Table table) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO " + table.getName());
		List<Object> param = new LinkedList<Object>();
		int flag = 0;
		StringBuffer fields = new StringBuffer();
		StringBuffer params = new StringBuffer();
		fields.append("(");
		params.append("(");
		for(Field<?> field : table.getFields()){
			if(field.isCanInsert()){
				if(flag++!=0){
					fields.append(",");
					params.append(",");
				}
				fields.append(field.getName());
				params.append("?");
				param.add(field.getValue()==null?field.getDefaultValue():field.getValue());
			}
		}
		fields.append(")");
		params.append(")");
		sql.append(fields);
		sql.append(" VALUES ");
		sql.append(params);
		
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	/**
	 * Sets every updatable field to its value, null included, then adds the condition. Unlike
	 * select and delete, a key naming no field throws IllegalArgumentException. Dotted keys always
	 * throw, since no linked tables are registered. A null or empty condition updates every row.
	 */
	@Override
	public SQL update(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE " + table.getName() + " u");
		sql.append(" SET ");
		List<Object> param = new LinkedList<Object>();
		//此处出现条件key,不光包括字段名称，还包括条件类型
		Map<String, Field<?>> tmp = new HashMap<String, Field<?>>();
		int flag = 0;
		for(Field<?> field : table.getFields()){
			if(field.isCanUpdate()){
				if(flag++!=0){
					sql.append(",");
				}
				sql.append(field.getName() + "=" + "?");
				// SET values are bound first, because their placeholders come before the WHERE
				// text.
				param.add(field.getValue());
			}
			tmp.put(field.getName(), field);
			if(field.getType()==Date.class || "NUMBER".equals(j2o.get(field.getType()))){
				tmp.put(field.getName() + "LT", field);
				tmp.put(field.getName() + "GT", field);
			}
			if(field.getType()==String.class){
				tmp.put(field.getName() + "LIKE", field);
			}
		}
		this.buildSelectTemp(tmp, table);
		if(condition!=null && condition.size()!=0){
			sql.append(" WHERE 1=1 ");
			String t = " AND ";
			for(String key : condition.keySet()){
				t=" AND ";
				String n_key = key;
				if(n_key.endsWith("_or")){
					t=" OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				Field<?> field = tmp.get(n_key);
				if(field==null){
					throw new IllegalArgumentException(n_key + " 不是 " + table.getName() + " 的字段！");
				}
				sql.append(t);
				sql.append(this.buildConditionSql(field,n_key,condition.get(key),param));
			}
		}
		
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}
	/**
	 * Builds the same joins and condition keys as select and returns the row count under the alias
	 * totle, with no sorting or paging. sortField and the paging keys are skipped as unknown.
	 */
	@Override
	public SQL count(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT COUNT(*) AS totle FROM " + table.getName() + " u");
		String []connection = this.buildTableConnect(table, condition);
		if(connection!=null){
			sql.append(",").append(connection[0]);
		}
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> tmp = new HashMap<String, Field<?>>();
		for(Field<?> field : table.getFields()){
			tmp.put(field.getName(), field);
			if(field.getType()==Date.class || "NUMBER".equals(j2o.get(field.getType()))){
				tmp.put(field.getName() + "LT", field);
				tmp.put(field.getName() + "GT", field);
			}
			if(field.getType()==String.class){
				tmp.put(field.getName() + "LIKE", field);
			}
			tmp.put(field.getName() + "START", field);
			tmp.put("START" + field.getName(), field);
			tmp.put(field.getName() + "END", field);
			tmp.put("END" + field.getName(), field);
			tmp.put(field.getName() + "IN", field);
			tmp.put(field.getName() + "NOT",field);
			tmp.put(field.getName() + "NOTNULL",field);
			tmp.put(field.getName() + "ISNULL",field);
		}
		this.buildConnectionTemp(tmp, table);
		if(condition!=null && condition.size()!=0){
			sql.append(" WHERE   1=1 ");
			if(connection!=null){
				sql.append(" AND ").append(connection[1]);
			}
			String t = " AND ";
			for(String key : condition.keySet()){
				t=" AND ";
				String n_key = key;
				if(n_key.endsWith("_or")){
					t=" OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				String s_key = n_key.contains(".")?n_key.toLowerCase():n_key;
				if(!tmp.keySet().contains(s_key)){
					continue;
				}
				Field<?> field = tmp.get(s_key);
				sql.append(t);
				//增加参数
				sql.append(this.buildConditionSql(field,n_key,condition.get(key),param));
			}
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	/**
	 * Does the same dictionary reading as older(String), but fills and returns the given Table.
	 * Its remark is replaced only when a comment row is found, and each field read is passed to
	 * addFiled on that object.
	 */
	@Override
	public Table older(Table table) throws Exception {
		// The comment queries compare the name exactly as given, while the column query
		// upper-cases it in SQL.
		ProxyObject tableinfo = SQLExecutor.getInstance().selectOne("select comments as remark  from user_tab_comments where table_name='"+table.getName()+"'");
		List<ProxyObject> list = SQLExecutor.getInstance().selectList("select * from user_tab_columns where table_name=upper('"+table.getName()+"')");
		String rem = "";
		if(tableinfo!=null){
			rem = tableinfo.getValue("REMARK");
			table.setRemark(rem);
		}
		
		for (ProxyObject object : list) {
			String c_name = object.getValue("COLUMN_NAME");
			ProxyObject c_remark = SQLExecutor.getInstance().selectOne("select comments as remark from user_col_comments where table_name='"+table.getName()+"' AND COLUMN_NAME='"+c_name+"'");
			String remark = (c_remark!=null)?c_remark.getValue("REMARK"):"";
			Class<?> type = getJavaType(object.getValue("DATA_TYPE"));
			BigDecimal length = object.getValue("DATA_LENGTH");
			Object defaultValue = object.getValue("DATA_DEFAULT");
			boolean notNull = "N".equals(object.getValue("NULLABLE"));
			Field<?> field = new Field<>(c_name, type, length.intValue(), notNull, defaultValue, remark);
			field.setCanSelect(true);
			table.addFiled(field);
		}
		return table;
	}
}
