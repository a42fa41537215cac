/*
 * Turns annotated HTML into a Table. Each element carrying a javaClass attribute becomes one
 * Field, configured from its db-* attributes, and an element that also has a db-connection
 * attribute adds a TableConnection. The returned table is not marked parsed; Table.parse(html)
 * sets that flag after copying the fields and connections.
 */
package com.db.create;

import com.db.create.exception.CreateTableException;
import com.db.create.sqlBuilder.SqlBuilderFacroty;
import com.galronia.cache.CacheFactory;
import com.zh.base.utils.ClassUtil;
import com.zh.base.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TableBuilder {

	/**
	 * Maps javaClass values to field types. Both float and double map to Double, and any other or
	 * missing value falls back to String.
	 */
	private static final Map<String, Class<?>> types = new HashMap<String, Class<?>>();
	static {
		types.put("int", Integer.class);
		types.put("float", Double.class);
		types.put("long", Long.class);
		types.put("double", Double.class);
		types.put("string", String.class);
		types.put("date", Date.class);
	}

	public static Table fromHtml(String html, String name, String t_remark)
			throws CreateTableException {
		// A null or blank name is rejected before any HTML is parsed.
		if (name == null || "".equals(name.trim())) {
			throw new CreateTableException("表名不能为空");
		}
		Document document = parse(html);
		Elements elements = document.getElementsByAttribute("javaClass");
		Table table = new Table(name, t_remark);
		for (Element element : elements) {
			String type_ = element.attr("javaClass");
			String remark = element.attr("db-remark");
			String f_name = element.attr("db-name");
			String shortName = element.attr("db-shortName");
			String length_ = element.attr("db-length");
			String connection_ = element.attr("db-connection");
			String class_name = element.attr("javaClassName");
			if(!StringUtil.isNullOrEmpty(connection_)){
				Table.TableConnection connection = new Table.TableConnection(connection_);
				// A missing or unloadable javaClassName leaves javaType null, because the
				// exception from Class.forName is caught; select then queries the linked table
				// instead.
				if(class_name != null){
					try {
						Class<?> type = Class.forName(class_name);
						connection.setJavaType(type);
					} catch (Exception e) {
					}
				}
				connection.setTableField(f_name);
				table.getConnections().add(connection);
			}
			// db-length defaults to 256 when it is absent or not an int.
			int length = StringUtil.isInt(length_) ? Integer.parseInt(length_): 256;
			// notNull and isPK need exactly "true", while the canSelect, canInsert and canUpdate
			// flags stay true unless exactly "false".
			boolean notNull = "true".equals(element.attr("db-notNull"));
			boolean isPK = "true".equals(element.attr("db-isPK"));
			boolean canSelect = !"false".equals(element.attr("db-canSelect"));
			boolean canInsert = !"false".equals(element.attr("db-canInsert"));
			boolean canUpdate = !"false".equals(element.attr("db-canUpdate"));
			String defaultValue = element.attr("db-defaultValue");
			Class<?> type = types.get(type_);
			if (type == null)
				type = String.class;
			// The db-defaultValue text is converted to the field type with String2Obj.
			Field<?> field = new Field(f_name, type, length, notNull,
					ClassUtil.String2Obj(defaultValue, type), remark);
			field.setPk(isPK);
			field.setCanInsert(canInsert);
			// An empty shortName falls back to the remark.
			field.setShortName(StringUtil.isNullOrEmpty(shortName)?remark:shortName);
			field.setCanSelect(canSelect);
			field.setCanUpdate(canUpdate);
			table.addFiled(field);
		}
		return table;
	}

	private static Document parse(String html) {
		return Jsoup.parse(html);
	}

	public static void main(String[] args) throws Exception {
		Table table2 = new Table("plan");
		table2.parse();
		CacheFactory.getCache(Table.class).add(table2.getName(), table2);
		Table table = new Table("F_SAMPLING_DEF");
		table.setBuilder(SqlBuilderFacroty.getBuilder(SqlBuilderFacroty.Type.ORACLE));
		table.parse();
		Table.TableConnection connection = new Table.TableConnection("PLAN.ID");
		connection.setTableField("plan_id");
		table.getConnections().add(connection);
		table.getCondition().put("plan.id", "1");
		System.out.println(table.select());
	}

}
