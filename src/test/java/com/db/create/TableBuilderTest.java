/*
 * Builds a Table from HTML form elements with TableBuilder.fromHtml and checks its fields, its
 * link, and the exact create and drop statements of the default Oracle builder and the MSSQL
 * builder. Only elements with a javaClass attribute become fields; db- attributes set the name,
 * key, length, remark, short name, default, update flag and link. The second test expects
 * CreateTableException for a keyword column name, an unsupported type and a blank table name.
 */
package com.db.create;

import static org.junit.Assert.*;

import com.db.create.exception.CreateTableException;
import com.db.create.sqlBuilder.SqlBuilderFacroty;
import com.galronia.cache.CacheFactory;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class TableBuilderTest {

	/**
	 * Five elements carry javaClass, the select included, and become fields; the span has none and
	 * is passed over.
	 */
	static final String HTML = "<form>"
			+ "<input javaClass='int' db-name='ID' db-isPK='true' db-notNull='true' db-remark='编号'>"
			+ "<input javaClass='string' db-name='NAME' db-length='40' db-remark='名称' db-shortName='名'>"
			+ "<input javaClass='date' db-name='CREATED' db-remark='日期' db-canUpdate='false'>"
			+ "<input javaClass='double' db-name='PRICE' db-defaultValue='1.5' db-remark='价格'>"
			+ "<select javaClass='int' db-name='KIND_ID' db-connection='TB_KIND.ID' db-remark='类别'"
			+ " javaClassName='java.lang.Integer'></select><span>no javaClass, no field</span></form>";

	@Test
	public void fromHtmlGivesCreateAndDropSql() throws Exception {
		// TB_KIND is put in the Table cache first so fromHtml finds it when building the KIND_ID
		// link.
		CacheFactory.getCache(Table.class).add("TB_KIND", new Table("TB_KIND"));
		Table table = TableBuilder.fromHtml(HTML, "TB_GOODS", "商品");
		Field<?> price = table.getFields().get(3);
		assertEquals(Double.class, price.getType());
		// The default text 1.5 is converted to the field's Double type.
		assertEquals(1.5, price.getDefaultValue());
		assertEquals(Date.class, table.getFields().get(2).getType());
		assertFalse(table.getFields().get(2).isCanUpdate());
		assertEquals("名", table.getFields().get(1).getShortName());
		// Without db-shortName, the short name falls back to the remark.
		assertEquals("价格", price.getShortName());
		Table.TableConnection connection = table.getConnections().get(0);
		assertEquals("TB_KIND", connection.getTable().getName());
		// getField is the linked table's column, and getTableField is the column in this table.
		assertEquals("ID", connection.getField());
		assertEquals("KIND_ID", connection.getTableField());
		assertEquals(Integer.class, connection.getJavaType());

		// Oracle output: NUMBER for both int and double, VARCHAR2 with the length, a key
		// constraint named TABLE_FIELD_PK, then one comment per table and per column.
		assertEquals(Arrays.asList("CREATE TABLE TB_GOODS(\n\tID NUMBER not null,\n\tNAME VARCHAR2(40),"
				+ "\n\tCREATED DATE,\n\tPRICE NUMBER,\n\tKIND_ID NUMBER\n)",
				"alter table TB_GOODS add constraint TB_GOODS_ID_PK primary key (ID)",
				"comment on table TB_GOODS is '商品'", "comment on column TB_GOODS.ID is '编号'",
				"comment on column TB_GOODS.NAME is '名称'", "comment on column TB_GOODS.CREATED is '日期'",
				"comment on column TB_GOODS.PRICE is '价格'", "comment on column TB_GOODS.KIND_ID is '类别'"),
				Arrays.asList(table.createSql()));
		assertArrayEquals(new String[] { "DROP TABLE TB_GOODS" }, table.dropSql());

		table.setBuilder(SqlBuilderFacroty.getBuilder(SqlBuilderFacroty.Type.MSSQL));
		String[] sqls = table.createSql();
		// SQL Server output brackets names and maps numbers to float; the key constraint text is
		// the same as Oracle's.
		assertEquals("CREATE TABLE [TB_GOODS](\n\t[ID] float not null,\n\t[NAME] varchar(40),"
				+ "\n\t[CREATED] DATE,\n\t[PRICE] float,\n\t[KIND_ID] float\n)", sqls[0]);
		assertEquals("alter table TB_GOODS add constraint TB_GOODS_ID_PK primary key (ID)", sqls[1]);
		// The order is create, key, table remark, ID remark, then NAME remark, so sqls[4] is
		// NAME's description.
		assertEquals("EXECUTE sp_addextendedproperty N'MS_Description', '名称', N'user', N'dbo', N'table',"
				+ " N'TB_GOODS', N'column', N'NAME'", sqls[4]);
		assertArrayEquals(new String[] { "DROP TABLE TB_GOODS" }, table.dropSql());
	}

	@Test
	public void keywordColumnsAndBlankNamesAreRefused() throws Exception {
		Table table = TableBuilder.fromHtml("<input javaClass='long' db-name='DATE'>"
				+ "<input javaClass='string' db-name='NOTE' db-length='5000'>", "TB_KW", "");
		// Every builder type refuses DATE as a column name with the same message.
		for (SqlBuilderFacroty.Type type : SqlBuilderFacroty.Type.values()) {
			table.setBuilder(SqlBuilderFacroty.getBuilder(type));
			try {
				table.createSql();
				fail(type.name());
			} catch (CreateTableException e) {
				assertEquals("DATE 是关键字！", e.getMessage());
			}
		}
		Table flags = new Table("TB_FLAG");
		// No builder has a column type for Boolean.
		flags.addFiled(new Field<>("FLAG", Boolean.class, ""));
		for (SqlBuilderFacroty.Type type : SqlBuilderFacroty.Type.values()) {
			flags.setBuilder(SqlBuilderFacroty.getBuilder(type));
			try {
				flags.createSql();
				fail(type.name());
			} catch (CreateTableException e) {
				assertEquals("FLAG 的类型不支持！", e.getMessage());
			}
		}
		// The lower-case "date" removes DATE, since createSql stops failing afterwards.
		table.removeField("date");
		// table still holds the last builder set in the loop; with it, the 5000-long string
		// becomes a bracketed TEXT column.
		assertTrue(table.createSql()[0].contains("[NOTE] TEXT"));
		table.setBuilder(null);
		// A null builder falls back to the default, which writes CLOB.
		assertTrue(table.createSql()[0].contains("NOTE CLOB"));
		try {
			// A name of only a space counts as blank.
			TableBuilder.fromHtml(HTML, " ", "");
			fail();
		} catch (CreateTableException e) {
			assertEquals("表名不能为空", e.getMessage());
		}
	}
}
