/*
 * Generates SQL Server statements from a Table description and reads an existing table's structure
 * back from the system catalogs. create, alter and drop return arrays of DDL text for the caller
 * to run; alter itself only reads the live table, through older and a row count, to decide which
 * columns to add or drop. select, count, update and delete share one condition scheme. Each call
 * builds a map from a field name, alone or with a suffix such as LT, GT, LIKE, START or IN, to its
 * Field, and buildConditionSql turns each matching condition key into one clause while appending
 * its bound values to a param list in placeholder order. The j2o type map works in both
 * directions: from Java type to column type in createField and alterAdd, and from column type back
 * to Java type through getJavaType in older.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 创建SQL Server SQL语句生成器
 */
public class MSSqlBuilder implements SqlBuilder {

	private static final long serialVersionUID = -3415394758093642391L;
	// 确定Java类型与数据库类型的映射关系，以便创建表
	// kept in insertion order: getJavaType gives the first type put for a database type (Double for float)
	private static final Map<Class<?>, String> j2o = new LinkedHashMap<Class<?>, String>();
	// ORACLE关键字，不能用来创建字段
	private static final List<String> keyword = new ArrayList<String>();
	static {
		j2o.put(Double.class, "float");
		j2o.put(Integer.class, "float");
		j2o.put(Long.class, "float");
		j2o.put(Float.class, "float");
		j2o.put(double.class, "float");
		j2o.put(int.class, "float");
		j2o.put(long.class, "float");
		j2o.put(float.class, "float");
		j2o.put(Date.class, "DATE");
		// The placeholder is replaced by the field length in createField and alterAdd, so a String
		// of length 50 becomes varchar(50); at lengths above 4000 the whole type is replaced by
		// TEXT.
		j2o.put(String.class, "varchar(${data-length})");

		String kw = "ACCESS,ADD,ALL,ALTER,AND,ANY,AS,ASC,AUDIT,BETWEEN,BY,CHAR,CHECK,CLUSTER,COLUMN,COMMENT,COMPRESS,CONNECT,CREATE,CURRENT,DATE,DECIMAL,DEFAULT,DELETE,DESC,DISTINCT,DROP,ELSE,EXCLUSIVE,EXISTS,FILE,FLOAT,FOR,FROM,GRANT,GROUP,HAVING,IDENTIFIED,IMMEDIATE,IN,INCREMENT,INDEX,INITIAL,INSERT,INTEGER,INTERSECT,INTO,IS,LEVEL,LIKE,LOCK,LONG,MAXEXTENTS,MINUS,MLSLABEL,MODE,MODIFY,NOAUDIT,NOCOMPRESS,NOT,NOWAIT,NULL,NUMBER,OF,OFFLINE,ON,ONLINE,OPTION,OR,ORDER,P,CTFREE,PRIOR,PRIVILEGES,PUBLIC,RAW,RENAME,RESOURCE,REVOKE,ROW,ROWID,ROWNUM,ROWS,SELECT,SESSION,SET,SHARE,SIZE,SMALLINT,START,SUCCESSFUL,SYNONYM,SYSDATE,TABLE,THEN,TO,TRIGGER,UID,UNION,UNIQUE,UPDATE,USER,VALIDATE,VALUES,VARCHAR,VARCHAR2,VIEW,WHENEVER,WHERE,WITH,access,add,all,alter,and,any,as,asc,audit,between,by,char,check,cluster,column,comment,compress,connect,create,current,date,decimal,default,delete,desc,distinct,drop,else,exclusive,exists,file,float,for,from,grant,group,having,identified,immediate,in,increment,index,initial,insert,integer,intersect,into,is,level,like,lock,long,maxextents,minus,mlslabel,mode,modify,noaudit,nocompress,not,nowait,null,number,of,offline,on,online,option,or,order,p,ctfree,prior,privileges,public,raw,rename,resource,revoke,row,rowid,rownum,rows,select,session,set,share,size,smallint,start,successful,synonym,sysdate,table,then,to,trigger,uid,union,unique,update,user,validate,values,varchar,varchar2,view,whenever,where,with";
		// createField checks with List.contains, which is case-sensitive, so only exact matches to
		// the upper-case or lower-case spellings listed here are rejected.
		keyword.addAll(Arrays.asList(kw.split(",")));
	}
	
	
	// 表或字段的说明，无说明时没有行
	private static final String REMARK_SQL = "select [value] as REMARK from fn_listextendedproperty(N'MS_Description', N'user', N'dbo', N'table', ?, ?, ?)";

	// 表的字段：名称、类型、长度、可否为空、默认值
	private static final String COLUMN_SQL = "select  c.name as COLUMN_NAME,t.name as DATA_TYPE,c.length as DATA_LENGTH,i.IS_NULLABLE as NULLABLE,i.COLUMN_DEFAULT as DATA_DEFAULT from syscolumns c inner join systypes t on c.xtype= t.xtype inner join sysobjects o on c.id= o.id inner join INFORMATION_SCHEMA.COLUMNS i on i.TABLE_NAME= o.name and i.COLUMN_NAME= c.name where   o.name=? order by  o.name, c.name,t.name";

	/**
	 * Reverse lookup of j2o: walks the keys in insertion order and returns the first whose mapped
	 * type, lower-cased, starts with the lower-cased catalog type; e.g. "varchar" matches
	 * "varchar(${data-length})" and gives String, "float" gives Double, and a type with no match
	 * such as "int" gives null.
	 */
	private static Class<?> getJavaType(String otype){
		Iterator<Class<?>> iterator=j2o.keySet().iterator();
		Class<?> key;
		do {
			if(!iterator.hasNext()) return null;//循环结束，返回
			key=iterator.next();
		} while (!j2o.get(key).toLowerCase().startsWith(otype.toLowerCase()));// SQL Server names types in lower case (date)
		return key;
	}

	/**
	 * 创建SQL语句
	 */
	@Override
	public String[] create(Table table) throws CreateTableException {
		// Statements come back in run order: CREATE TABLE first, then the key constraint, then the
		// descriptions, because the later statements name the table and its columns.
		List<String> sqls = new ArrayList<>();
		// 创建表
		StringBuilder builder = new StringBuilder();
		builder.append(new StringBuilder("CREATE TABLE [").append(table.getName()).append("]").toString());
		builder.append("(\n\t");
		int index = 0;
		// 输出字段
		for (Field<?> field : table.getFields()) {
			// The separator goes before every field except the first, so the column list has no
			// trailing comma.
			if (index++ != 0) {
				builder.append(",\n\t");
			}
			builder.append(createField(field));
		}
		builder.append("\n)");
		sqls.add(builder.toString());
		sqls.addAll(createPK(table));
		// With no old table every description uses sp_addextendedproperty.
		sqls.addAll(createRemark(table, null));
		return sqls.toArray(new String[0]);
	}

	// 创建注释：表 o 中已有的说明用 sp_updateextendedproperty 更新，其余用 sp_addextendedproperty 添加
	private List<String> createRemark(Table table, Table o) {
		// The first statement holds the table description, followed by one per field of table in
		// field order.
		List<String> sqls = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		// Single quotes are doubled to keep the literal valid, e.g. a remark O'Neil is written as
		// 'O''Neil'; the two trailing NULLs make this a table-level property.
		builder.append(new StringBuilder("EXECUTE ").append(o != null && o.getRemark() != null ? "sp_updateextendedproperty" : "sp_addextendedproperty").append(" N'MS_Description', '").append(String.valueOf(table.getRemark()).replace("'", "''")).append("', N'user', N'dbo', N'table', N'").append(table.getName()).append("', NULL, NULL").toString());
		sqls.add(builder.toString());
		for (Field<?> field : table.getFields()) {
			// The old field is the one ListUtil.findObjectInList matches in o; a column with no
			// match, or whose old remark is null, gets sp_addextendedproperty.
			Field<?> old = o == null ? null : ListUtil.findObjectInList(o.getFields(), field);
			builder = new StringBuilder();
			builder.append(new StringBuilder("EXECUTE ").append(old != null && old.getRemark() != null ? "sp_updateextendedproperty" : "sp_addextendedproperty").append(" N'MS_Description', '").append(String.valueOf(field.getRemark()).replace("'", "''")).append("', N'user', N'dbo', N'table', N'").append(table.getName()).append("', N'column', N'").append(field.getName()).append("'").toString());
			sqls.add(builder.toString());
		}
		return sqls;
	}

	// 创建约束
	private List<String> createPK(Table table) {
		// Returns an empty list when no field is a key, and otherwise one statement.
		List<String> sqls = new ArrayList<>();
		StringBuilder builder=new StringBuilder();
		for (Field<?> field : table.getFields()) {
			if (!field.isPk()) continue;
			// 一个表只有一个主键：其余主键字段加入它的字段列表
			if (builder.length() != 0) {
				// Later key fields are inserted just before the closing parenthesis; with key
				// fields ID then CODE on table T the result is alter table T add constraint
				// T_ID_PK primary key (ID,CODE).
				builder.insert(builder.length() - 1, new StringBuilder(",").append(field.getName()).toString());
				continue;
			}
			// Only the first key field runs this branch, so it alone names the constraint.
			builder.append(new StringBuilder("alter table ").append(table.getName()).toString());
			builder.append(new StringBuilder(" add constraint ").append(table.getName()).append("_").append(field.getName()).append("_PK").toString());
			builder.append(new StringBuilder(" primary key (").append(field.getName()).append(")").toString());
		}
		if (builder.length() != 0) sqls.add(builder.toString());
		return sqls;
	}

	/**
	 * Builds one column definition such as [NAME] varchar(50) not null; throws
	 * CreateTableException for a listed keyword name or a Java type missing from j2o.
	 */
	private String createField(Field<?> field) throws CreateTableException {
		if (keyword.contains(field.getName()))
			throw new CreateTableException(new StringBuilder(String.valueOf(field.getName())).append(" 是关键字！").toString());
		StringBuffer buffer = new StringBuffer();
		buffer.append(new StringBuilder("[").append(field.getName()).append("]").toString());
		buffer.append(" ");
		String type = j2o.get(field.getType());// 数据类型
		if (type == null)
			throw new CreateTableException(new StringBuilder(String.valueOf(field.getName())).append(" 的类型不支持！").toString());
		// 长度不超过4000时类型设置
		if (field.getLength() <= 4000) {
			// For float and DATE there is no placeholder, so the type is unchanged.
			type = type.replace("${data-length}", new StringBuilder(String.valueOf(field.getLength())).toString());
			// 否则为变长字符串
		} else if (field.getType() == String.class) {
			// A non-String type longer than 4000 keeps its mapped type.
			type = "TEXT";
		}
		buffer.append(type);
		// 非空设置
		if (field.isNotNull()) {
			buffer.append(" not null");
		}
		return buffer.toString();
	}

	/**
	 * 添加字段
	 * 
	 * @param field 字段信息
	 * @param tableName 表名
	 * @return obj
	 */
	public String alterAdd(Field<?> field,String tableName) throws CreateTableException {
		// Uses the same type rules as createField, but with no keyword check and no not null, so
		// e.g. a String of length 5000 gives alter table [T] add [NOTE] TEXT.
		StringBuffer buffer = new StringBuffer();
		String type = j2o.get(field.getType());
		if (type == null)
			throw new CreateTableException(new StringBuilder(String.valueOf(field.getName())).append(" 的类型不支持！").toString());
		type = type.replace("${data-length}", new StringBuilder(String.valueOf(field.getLength())).toString());// 数据类型，如 varchar(4)
		// 长度不超过4000时类型设置
		if (field.getLength() <= 4000) {
			type = type.replace("${data-length}", new StringBuilder(String.valueOf(field.getLength())).toString());
			// 否则为变长字符串
		} else if (field.getType() == String.class) {
			type = "TEXT";
		}
		buffer.append("alter table ");
		buffer.append(new StringBuilder("[").append(tableName).append("]").toString());
		buffer.append(" add ");
		buffer.append(new StringBuilder("[").append(field.getName()).append("]").toString());
		buffer.append(new StringBuilder(" ").append(type).toString());
		return buffer.toString();
	}
	/**
	 * 删除字段
	 * 
	 * @param field 字段信息
	 * @param tableName 表名
	 * @return obj
	 */
	public String alterDrop(Field<?> field,String tableName) {
		// Gives e.g. alter table T drop column [F]; the table name is written without brackets.
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		buffer.append(tableName);
		buffer.append(" drop column ");
		buffer.append(new StringBuilder("[").append(field.getName()).append("]").toString());
		return buffer.toString();
	}
	/**
	 * 更改字段
	 * 
	 * @param old 老字段
	 * @param new_ 新字段
	 * @param tableName 表名
	 * @return obj
	 */
	public String alterRename(String old, String new_,String tableName) {
		// Both column names and the table name are written as given, without brackets.
		StringBuffer buffer = new StringBuffer();
		buffer.append("alter table ");
		buffer.append(tableName);
		buffer.append(" rename column ");
		buffer.append(old);
		buffer.append(new StringBuilder(" to ").append(new_).toString());
		return buffer.toString();
	}
	
	/**
	 * 修改表结构到指定状态,如添加字段
	 * 
	 * @param n 数据表
	 * @param doDelete 是否删除多余字段
	 * @return obj
	 * @throws Exception 抛出异常
	 */
	@Override
	public String[] alter(Table n,boolean doDelete) throws Exception {
		// The current structure is read with the upper-cased name, as older does, while the
		// statements below use n's name as given.
		Table o =older(n.getName());
		String hasDataSql=new StringBuilder("SELECT COUNT(*) as DSIZE FROM ").append(n.getName()).toString();
		// The row count decides whether drops are allowed; a missing or non-numeric DSIZE leaves
		// hasData false.
		ProxyObject object=SQLExecutor.getInstance().selectOne(hasDataSql);
		Object obj=object.getValue("DSIZE");
		boolean hasData=false;
		if(obj!=null&&obj instanceof Number) hasData=((Number)obj).intValue()>0;
		List<String> sqls = new ArrayList<>();
		for (Field<?> field : n.getFields()) {
			// Fields of n with no match among the live columns become alterAdd statements.
			Field<?> tmp = ListUtil.findObjectInList(o.getFields(), field);
			// 未发现
			if (tmp == null) sqls.add(alterAdd(field,n.getName()));	
		}
		// Columns are dropped only when doDelete is set and the table is empty.
		if(doDelete&&!hasData){//有数据的情形下不执行任何删除操作
	        for (Field<?> field : o.getFields()) {
	            Field<?> tmp = ListUtil.findObjectInList(n.getFields(), field);
	            // 未发现
	            if (tmp == null) sqls.add(alterDrop(field,n.getName()));
	        }
		}
		//重建注释语句
		sqls.addAll(createRemark(n, o));
		// The array holds the adds, then any drops, then the descriptions; descriptions come after
		// the adds so that the new columns exist when sp_addextendedproperty names them.
		return sqls.toArray(new String[0]);
	}

	@Override
	public String[] drop(Table table) {
		return new String[] { new StringBuilder("DROP TABLE ").append(table.getName()).toString() };
	}

	@Override
	public Table older(String name) throws Exception {
		// exist queries with the upper-cased name too, so both look up the same stored name.
		name = name.toUpperCase();
		// The two null arguments fill the level-2 slots of REMARK_SQL, which asks for the table's
		// own description; no row leaves the remark empty.
		ProxyObject tableinfo = SQLExecutor.getInstance().selectOne(REMARK_SQL, name, null, null);
		// COLUMN_SQL orders by column name, so fields are added alphabetically rather than by
		// column position.
		List<ProxyObject> list = SQLExecutor.getInstance().selectList(COLUMN_SQL, name);
		String rem = "";
		if (tableinfo != null) {
			rem = tableinfo.getValue("REMARK");
		}
		Table table = new Table(name, rem);
		for (ProxyObject object : list) {
			String c_name = object.getValue("COLUMN_NAME");
			ProxyObject c_remark = SQLExecutor.getInstance().selectOne(REMARK_SQL, name, "column", c_name);
			String remark = c_remark != null ? c_remark.getValue("REMARK") : "";
			// A catalog type with no entry in j2o gives a null Java type.
			Class<?> type = getJavaType(object.getValue("DATA_TYPE"));
			Short length = object.getValue("DATA_LENGTH");

			Object defaultValue = object.getValue("DATA_DEFAULT");
			// INFORMATION_SCHEMA reports IS_NULLABLE as YES or NO, and only NO marks the field not
			// null.
			boolean notNull = "NO".equals(object.getValue("NULLABLE"));
			Field<?> field = new Field<>(c_name, type, length.intValue(),notNull, defaultValue, remark);
			// Loaded columns are marked selectable so that select lists them; key and default
			// flags are not read back.
			field.setCanSelect(true);
			table.addFiled(field);
		}
		return table;
	}

	@Override
	public boolean exist(String name) throws Exception {
		// xtype 'U' limits the match to user tables.
		String sql = "select name as TABLE_NAME from sysobjects where xtype='U' and name = ?";
		if (SQLExecutor.getInstance().selectList(sql, name.toUpperCase()).size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public SQL select(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		int flag = 0;
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> selectTemp = new HashMap<String, Field<?>>();
		// Runs on the table's own field list before the select list and condition map are built
		// from it.
		ListUtil.removeRepeat(table.getFields());
		for (Field<?> field : table.getFields()) {
			if (field.isCanSelect()) {
				if (flag++ != 0) {
					sql.append(",");
				}
				// Columns are read through the alias u, which is why select uses the four-argument
				// buildConditionSql.
				sql.append(" u.");
				sql.append(new StringBuilder("[").append(field.getName()).append("]").toString());
				sql.append(" AS ");
				sql.append(new StringBuilder("[").append(field.getName()).append("]").toString());
			}
			// 条件
			selectTemp.put(field.getName(), field);
			// 用于条件查询{1}LT —>小于 ;{1}GT-->大于
			if (field.getType() == Date.class || "float".equals(j2o.get(field.getType()))) {
				selectTemp.put(new StringBuilder(String.valueOf(field.getName())).append("LT").toString(), field);
				selectTemp.put(new StringBuilder(String.valueOf(field.getName())).append("GT").toString(), field);
			}
			// 用于like查询{}LIKE —>就是like;
			if (field.getType() == String.class) {
				selectTemp.put(new StringBuilder(String.valueOf(field.getName())).append("LIKE").toString(), field);
			}
			// START/END 可放在字段名前或后
			putSelectConditions(selectTemp, field);
		}
		// With no fields, or none selectable, the query selects every column.
		if (table.getFields().size() == 0 || flag == 0) {
			sql.append(" * ");
		}
		sql.append(new StringBuilder(" from [").append(table.getName()).append("] u").toString());
		// 构造筛选条件
		if (condition != null && condition.size() != 0) {
			// The constant 1=1 lets every condition start with AND or OR.
			sql.append(" WHERE 1=1 ");
			flag = 0;
			String t = " AND ";
			// Clauses and their bound values follow the condition map's iteration order, and
			// buildConditionSql appends each value as it writes its placeholder, which keeps param
			// aligned with the ? marks.
			for (String key : condition.keySet()) {
				t = " AND ";
				String n_key = key;
				// A key ending in _or joins with OR, e.g. NAME_or gives OR u.[NAME]=?; terms have
				// no parentheses, so SQL's precedence of AND over OR applies.
				if (n_key.endsWith("_or")) {
					t = " OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				// Keys that match no field or suffix, such as sortField or pageIndex, add no
				// clause.
				if (selectTemp.keySet().contains(n_key)) {
					Field<?> field = selectTemp.get(n_key);
					sql.append(t);
					sql.append(buildConditionSql(field, n_key, condition.get(key), param));
				}
			}
			// 构造结果排序
			if (!StringUtil.isNullOrEmpty(condition.get("sortField"))) {
				sql.append(" ORDER BY ");
				// quoteName brackets the sort field, so its value is used only as a column name.
				sql.append(quoteName(String.valueOf(condition.get("sortField"))));
				Object sortOrder = condition.get("sortOrder");
				if (sortOrder != null) {
					String order = sortOrder.toString().trim();
					// Any sortOrder other than ASC or DESC, in any case, is dropped and the
					// default order applies.
					if ("ASC".equalsIgnoreCase(order) || "DESC".equalsIgnoreCase(order)) {
						sql.append(new StringBuilder(" ").append(order.toUpperCase()).toString());
					}
				}
			}
			// 分页：与Oracle相同，取第 firstResult 行之后、第 maxResults*(pageIndex+1) 行为止
			if (condition.get("firstResult") != null && condition.get("maxResults") != null && condition.get("pageIndex") != null) {
				// SQL Server accepts OFFSET only after ORDER BY, so an order of no particular
				// meaning is supplied when no sort field is given.
				if (StringUtil.isNullOrEmpty(condition.get("sortField"))) sql.append(" ORDER BY (SELECT NULL)");
				// E.g. firstResult 20, maxResults 10, pageIndex 2 skips 20 rows and fetches
				// 10*(2+1)-20 = 10, which gives rows 21 to 30.
				sql.append(" OFFSET ? ROWS FETCH NEXT ?*(?+1)-? ROWS ONLY");
				param.add(condition.get("firstResult"));
				param.add(condition.get("maxResults"));
				param.add(condition.get("pageIndex"));
				// The paging values are added last because their placeholders are the last in the
				// statement.
				param.add(condition.get("firstResult"));
			}
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	/**
	 * Trims the name and doubles any closing bracket, so a]b becomes [a]]b].
	 */
	private static String quoteName(String name) {
		return new StringBuilder("[").append(name.trim().replace("]", "]]")).append("]").toString();
	}

	// START/END/IN/NOT/NOTNULL/ISNULL 条件，与查询相同
	private void putSelectConditions(Map<String, Field<?>> temp, Field<?> field) {
		// Registers eight keys per field; START and END work both before and after the name, while
		// IN, NOT, NOTNULL and ISNULL work only after it.
		temp.put(new StringBuilder(String.valueOf(field.getName())).append("START").toString(), field);
		temp.put(new StringBuilder("START").append(field.getName()).toString(), field);
		temp.put(new StringBuilder(String.valueOf(field.getName())).append("END").toString(), field);
		temp.put(new StringBuilder("END").append(field.getName()).toString(), field);
		temp.put(new StringBuilder(String.valueOf(field.getName())).append("IN").toString(), field);
		temp.put(new StringBuilder(String.valueOf(field.getName())).append("NOT").toString(), field);
		temp.put(new StringBuilder(String.valueOf(field.getName())).append("NOTNULL").toString(), field);
		temp.put(new StringBuilder(String.valueOf(field.getName())).append("ISNULL").toString(), field);
	}

	/**
	 * 构建条件SQL，所绑定的值加入 param
	 */
	private String buildConditionSql(Field<?> field, String key, Object value, List<Object> param) {
		// The alias u. matches the select and count statements; delete and update pass an empty
		// alias because their statements have none.
		return buildConditionSql(field, key, value, param, "u.");
	}

	/**
	 * Returns one clause and adds its bound values to param; the suffix, not the field type, is
	 * checked first.
	 */
	private String buildConditionSql(Field<?> field, String key, Object value, List<Object> param, String o) {
		StringBuilder builder = new StringBuilder();
		// 条件词是 key 在字段名前后所加的部分（" GT"、"START "，无则为 " "），字段名本身（END_DATE、MARGIN）不作条件词
		key = key.toUpperCase().startsWith(field.getName().toUpperCase()) ? " " + key.substring(field.getName().length()).toUpperCase() : key.substring(0, key.length() - field.getName().length()).toUpperCase() + " ";
		// E.g. for field NAME, key NAMESTART becomes " START", STARTNAME becomes "START " and NAME
		// alone becomes " ", which falls through to the type branches.
		boolean bind = true;
		// Prefix form: matches when the value begins with the column's content.
		if (key.startsWith("START")) {
			builder.append(new StringBuilder(" ? like ").append(o).append("[").append(field.getName()).append("]").append("+'%' ").toString());
		} else if (key.endsWith("START")) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").append(" like ?+'%' ").toString()); 
		} else if (key.startsWith("END")) {
			builder.append(new StringBuilder(" ? like '%'+").append(o).append("[").append(field.getName()).append("]").toString());
		} else if (key.endsWith("END")) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").append(" like '%'+? ").toString());
		} else if (key.endsWith("NOT")) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
			builder.append(" !=?");
		} else if (key.endsWith("NOTNULL")) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
			builder.append(" IS NOT NULL");
			// No placeholder is written, so no value is bound.
			bind = false;
		} else if (key.endsWith("ISNULL")) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
			builder.append(" IS NULL");
			bind = false;
		} else if ("float".equals(j2o.get(field.getType()))) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
			if (key.endsWith("GT")) {
				builder.append(" >=?");
			} else if (key.endsWith("LT")) {
				builder.append(" <=?");
			} else if(key.endsWith("IN")) {
				StringBuilder str=new StringBuilder();
				// Dots count as separators too, so "1,2.3" gives IN(?,?,?) with the strings "1",
				// "2" and "3" bound in order.
				String[] t=value.toString().replace(".", ",").split("[,]");
				int flag=0;
				for (String s : t) {
					if(flag++!=0) str.append(",");
					str.append("?");
					param.add(s);
				}
				builder.append(new StringBuilder(" IN(").append(str).append(")").toString());
				// The values are already in param, so the single bind at the end is skipped.
				bind = false;
			} else {
				builder.append(" =?");
			}
		} else if (field.getType() == Date.class) {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
			if (key.endsWith("GT")) {
				// The value is bound as given and converted by CAST on the server.
				builder.append(" >= CAST(? AS datetime)");
			} else if (key.endsWith("LT")) {
				builder.append(" <= CAST(? AS datetime)");
			} else {
				builder.append(" = CAST(? AS datetime)");
			}
		} else if (field.getType() == String.class) {
			if (key.endsWith("LIKE")) {
				builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").append(" like '%'+?+'%'").toString());
			} else if(key.endsWith("IN")) {
				builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
				StringBuilder str=new StringBuilder();
				String[] t=value.toString().replace(".", ",").split("[,]");
				int flag=0;
				for (String s : t) {
					if(flag++!=0) str.append(",");
					str.append("?");
					param.add(s);
				}
				builder.append(new StringBuilder(" IN(").append(str).append(")").toString());
				bind = false;
			} else {
				builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
				builder.append("=?");
			}
		} else {
			builder.append(new StringBuilder(String.valueOf(o)).append("[").append(field.getName()).append("]").toString());
			builder.append(" =?");
		}
		// Every branch that sets no flag has written exactly one placeholder.
		if (bind) param.add(value);
		return builder.toString();
	}

	@Override
	public SQL delete(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		// The table name is not bracketed and has no alias, so clauses are built with an empty
		// alias.
		sql.append(new StringBuilder("DELETE FROM ").append(table.getName()).toString());
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> selectTemp = new HashMap<String, Field<?>>();
		for (Field<?> field : table.getFields()) {
			selectTemp.put(field.getName(), field);
			if (field.getType() == Date.class || "float".equals(j2o.get(field.getType()))) {
				selectTemp.put(new StringBuilder(String.valueOf(field.getName())).append("LT").toString(), field);
				selectTemp.put(new StringBuilder(String.valueOf(field.getName())).append("GT").toString(), field);
			}
			if (field.getType() == String.class) {
				selectTemp.put(new StringBuilder(String.valueOf(field.getName())).append("LIKE").toString(), field);
			}
			// 与查询相同的条件
			putSelectConditions(selectTemp, field);
		}
		// 构造筛选条件
		if (condition != null && condition.size() != 0) {
			// With a null or empty condition no WHERE is written and the statement covers every
			// row.
			sql.append(" WHERE  1=1 ");
			String t = " AND ";
			for (String key : condition.keySet()) {
				t = " AND ";
				String n_key = key;
				if (n_key.endsWith("_or")) {
					t = " OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				// As in select, keys that match nothing add no clause.
				if (selectTemp.keySet().contains(n_key)) {
					Field<?> field = selectTemp.get(n_key);
					sql.append(t);
					sql.append(buildConditionSql(field, n_key, condition.get(key), param, ""));
				}
			}
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	@Override
	public SQL insert(Table table) throws Exception {
		StringBuffer sql = new StringBuffer();
		// Only insertable fields take part; the values in param follow the column order.
		sql.append(new StringBuilder("INSERT INTO ").append(table.getName()).toString());
		List<Object> param = new LinkedList<Object>();
		int flag = 0;
		StringBuffer fields = new StringBuffer();
		StringBuffer params = new StringBuffer();
		fields.append("(");
		params.append("(");
		for (Field<?> field : table.getFields()) {
			if (field.isCanInsert()) {
				if (flag++ != 0) {
					fields.append(",");
					params.append(",");
				}
				fields.append(new StringBuilder("[").append(field.getName()).append("]").toString());
				params.append("?");
				// A null value is replaced by the field's default before binding.
				param.add(field.getValue() == null ? field.getDefaultValue() : field.getValue());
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

	@Override
	public SQL update(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		// SET values are added to param before any condition values, matching placeholder order.
		sql.append(new StringBuilder("UPDATE ").append(table.getName()).append(" ").toString());
		sql.append(" SET ");
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> tmp = new HashMap<String, Field<?>>();
		// 需要更新的字段
		int flag = 0;
		for (Field<?> field : table.getFields()) {
			// 静态字段和主键不更新
			if (field.isCanUpdate()) {
				if (flag++ != 0) {
					sql.append(",");
				}
				sql.append(new StringBuilder("[").append(field.getName()).append("]").append("=").append("?").toString());
				// Unlike insert, a null value is bound as it is, with no default.
				param.add(field.getValue());
			}
			// 条件
			tmp.put(field.getName(), field);
			// 用于条件查询{1}LT —>小于 ;{1}GT-->大于
			if (field.getType() == Date.class || "float".equals(j2o.get(field.getType()))) {
				tmp.put(new StringBuilder(String.valueOf(field.getName())).append("LT").toString(), field);
				tmp.put(new StringBuilder(String.valueOf(field.getName())).append("GT").toString(), field);
			}
			// 用于like查询{}LIKE —>就是like;
			if (field.getType() == String.class) {
				tmp.put(new StringBuilder(String.valueOf(field.getName())).append("LIKE").toString(), field);
			}
			// 与查询相同的条件
			putSelectConditions(tmp, field);
		}
		// 构造筛选条件
		if (condition != null && condition.size() != 0) {
			sql.append(" WHERE 1=1 ");
			String t = " AND ";
			for (String key : condition.keySet()) {
				t = " AND ";
				String n_key = key;
				if (n_key.endsWith("_or")) {
					t = " OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				Field<?> field = tmp.get(n_key);
				// Unlike select, count and delete, an unknown condition key here throws
				// IllegalArgumentException instead of being skipped.
				if (field == null) {
					throw new IllegalArgumentException(new StringBuilder(n_key).append(" 不是 ").append(table.getName()).append(" 的字段！").toString());
				}
				sql.append(t);
				sql.append(buildConditionSql(field, n_key, condition.get(key), param, ""));
			}
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	@Override
	public SQL count(Table table, Map<String, Object> condition) throws Exception {
		StringBuffer sql = new StringBuffer();
		// The alias u lets the same clauses as select be used; sort and paging keys are ignored
		// here.
		sql.append(new StringBuilder("SELECT COUNT(*) AS totle FROM [").append(table.getName()).append("] u").toString());
		List<Object> param = new LinkedList<Object>();
		Map<String, Field<?>> tmp = new HashMap<String, Field<?>>();
		for (Field<?> field : table.getFields()) {
			// 条件
			tmp.put(field.getName(), field);
			// 用于条件查询{1}LT —>小于 ;{1}GT-->大于
			if (field.getType() == Date.class || "float".equals(j2o.get(field.getType()))) {
				tmp.put(new StringBuilder(String.valueOf(field.getName())).append("LT").toString(), field);
				tmp.put(new StringBuilder(String.valueOf(field.getName())).append("GT").toString(), field);
			}
			// 用于like查询{}LIKE —>就是like;
			if (field.getType() == String.class) {
				tmp.put(new StringBuilder(String.valueOf(field.getName())).append("LIKE").toString(), field);
			}
			// START/END 可放在字段名前或后
			putSelectConditions(tmp, field);
		}
		// 构造筛选条件
		if (condition != null && condition.size() != 0) {
			sql.append(" WHERE   1=1 ");
			String t = " AND ";
			for (String key : condition.keySet()) {
				t = " AND ";
				String n_key = key;
				if (n_key.endsWith("_or")) {
					t = " OR ";
					n_key = n_key.substring(0, key.lastIndexOf("_or"));
				}
				if (tmp.keySet().contains(n_key)) {
					Field<?> field = tmp.get(n_key);
					sql.append(t);
					sql.append(buildConditionSql(field, n_key, condition.get(key), param));
				}
			}
		}
		SQL sql_ = new SQL(sql.toString());
		sql_.setParam(param.toArray(new Object[0]));
		return sql_;
	}

	/**
	 * 在原有表中的基础上打入数据表结构信息
	 */
	@Override
	public Table older(Table table) throws Exception {
		// Same reads as older(String), but through the table's session and with the name as given,
		// not upper-cased.
		ProxyObject tableinfo = SQLExecutor.getInstance(table.getSession()).selectOne(REMARK_SQL, table.getName(), null, null);
		List<ProxyObject> list = SQLExecutor.getInstance(table.getSession()).selectList(COLUMN_SQL, table.getName());
		String rem = "";
		if (tableinfo != null) {
			// The remark is copied to the table only when a description row exists.
			rem = tableinfo.getValue("REMARK");
			table.setRemark(rem);
		}
		for (ProxyObject object : list) {
			String c_name = object.getValue("COLUMN_NAME");
			ProxyObject c_remark = SQLExecutor.getInstance(table.getSession()).selectOne(REMARK_SQL, table.getName(), "column", c_name);
			String remark = c_remark != null ? c_remark.getValue("REMARK") : "";
			Class<?> type = getJavaType(object.getValue("DATA_TYPE"));
			Short length = object.getValue("DATA_LENGTH");
			Object defaultValue = object.getValue("DATA_DEFAULT");
			boolean notNull = "NO".equals(object.getValue("NULLABLE"));
			// Loaded columns are appended to the fields the table already holds.
			Field<?> field = new Field<>(c_name, type, length.intValue(),notNull, defaultValue, remark);
			field.setCanSelect(true);
			table.addFiled(field);
		}
		return table;
	}
}
