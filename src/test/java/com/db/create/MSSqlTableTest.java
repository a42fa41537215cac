/*
 * Runs the goods table checks against an H2 in-memory database in SQL Server mode with the MSSQL
 * builder, reusing OracleTableTest's goods() and ids() helpers. The INIT clause runs the setup
 * script on connect, and DB_CLOSE_DELAY=-1 keeps the named database alive between connections. The
 * second test covers a key over two fields, apostrophes in remarks, combined conditions in an
 * update and an unknown condition key.
 */
package com.db.create;

import static com.db.create.OracleTableTest.ids;
import static org.junit.Assert.*;

import com.db.create.sqlBuilder.SqlBuilderFacroty;
import com.db.execute.SQLExecutor;
import com.galronia.cache.CacheFactory;
import com.nornedex.core.DataSourceConfig;
import com.nornedex.core.DataSourceFactoryBuilder;
import com.taldatec.creator.ProxyObject;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class MSSqlTableTest {

	@Before
	public void open() throws Exception {
		// The database name mssql keeps this one apart from the Oracle-mode database used by
		// OracleTableTest.
		DataSourceFactoryBuilder.build().open(new DataSourceConfig("org.h2.Driver",
				"jdbc:h2:mem:mssql;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/h2-mssqlserver.sql'", "sa", ""));
	}

	@Test
	public void tableOperations() throws Exception {
		Table goods = OracleTableTest.goods("MS", SqlBuilderFacroty.Type.MSSQL);

		Table back = new Table("MS_GOODS");
		back.setBuilder(SqlBuilderFacroty.getBuilder(SqlBuilderFacroty.Type.MSSQL));
		// parse() with no argument reads columns and remarks back from the database. The asserts
		// show them in alphabetical order here (CREATED, ID, KIND_ID, MAKER_ID, NAME, PRICE), so
		// index 1 is ID and index 4 is NAME.
		back.parse();
		assertEquals(6, back.getFields().size());
		assertEquals("商品", back.getRemark());
		assertEquals("CREATED", back.getFields().get(0).getName());
		assertEquals(Date.class, back.getFields().get(0).getType());
		assertTrue(back.getFields().get(1).isNotNull());
		assertEquals("编号", back.getFields().get(1).getRemark());
		assertFalse(back.getFields().get(4).isNotNull());
		assertEquals("名称", back.getFields().get(4).getRemark());
		assertEquals(String.class, back.getFields().get(4).getType());
		assertEquals(40, back.getFields().get(4).getLength());
		assertEquals(Double.class, back.getFields().get(5).getType());

		// A condition key is a column name plus a suffix such as LIKE, GT, LT, IN, END, NOT or
		// ISNULL; ids() returns the matching IDs in select order.
		assertEquals(ids(1), ids(goods, "NAMELIKE", "pie"));
		assertEquals(ids(2), ids(goods, "PRICEGT", 3));
		assertEquals(ids(2, 3), ids(goods, "CREATEDGT", "2021-01-01 00:00:00"));
		// Both keys apply together: only row 1 is dated before 2021 and priced above 2, at 2.5.
		assertEquals(ids(1), ids(goods, "CREATEDLT", "2020-12-31 00:00:00", "PRICEGT", 2));
		assertEquals(ids(3), ids(goods, "CREATED", "2022-01-01 00:00:00"));
		assertEquals(ids(1, 3), ids(goods, "IDIN", "1,3"));
		// row 3 has '' for its name (no NULL as in Oracle), which starts any text
		assertEquals(ids(1, 3), ids(goods, "STARTNAME", "apple pie and more"));
		// STARTNAME above matches a NAME that is a prefix of the given text, while NAMEEND matches
		// a NAME ending in the text.
		assertEquals(ids(1), ids(goods, "NAMEEND", "pie"));
		assertEquals(ids(2, 3), ids(goods, "IDNOT", 1));
		assertEquals(ids(2, 3), ids(goods, "MAKER_IDISNULL", ""));
		// The _or suffix joins KIND_ID=1 with OR. Row 1 matches both keys, row 3 matches only kind
		// 1, and row 2 matches neither.
		assertEquals(ids(1, 3), ids(goods, "ID", 1, "KIND_ID_or", 1));
		assertEquals(ids(3, 2, 1), ids(goods, "sortField", "ID", "sortOrder", "desc"));
		assertEquals(ids(1, 2), ids(goods, "firstResult", 0, "maxResults", 2, "pageIndex", 0));
		// With three rows and a page size of 2, the page starting at 2 holds only row 3.
		assertEquals(ids(3), ids(goods, "firstResult", 2, "maxResults", 2, "pageIndex", 1));

		goods.getCondition().clear();
		goods.getCondition().put("CREATEDGT", "2021-01-01 00:00:00");
		// totle counts the rows under the current condition: rows 2 and 3 are dated 2021-06-01 and
		// 2022-01-01.
		assertEquals(2, goods.totle());

		goods.getCondition().clear();
		goods.getCondition().put("ID", 1);
		ProxyObject row = goods.select().get(0);
		// A linked row is stored under the key column's name, "_", and the linked table's name in
		// lower case. KIND_ID 1 links to the kind named cake.
		assertEquals("cake", ((ProxyObject) row.getDatas().get("KIND_ID_ms_kind")).getValue("KNAME"));
		// MAKER_ID's link names the Maker class, so the value for key 7 comes from that class's
		// cache as the same object.
		assertSame(CacheFactory.getCache(OracleTableTest.Maker.class).get(7), row.getDatas().get("MAKER_ID_ms_maker"));

		// The condition is still ID=1 from above, so update changes exactly one row.
		goods.initData("{\"id\":1,\"name\":\"apple tart\",\"kind_id\":2,\"created\":\"2020-05-05\"}");
		assertEquals(1, goods.update());
		assertEquals(ids(1), ids(goods, "NAME", "apple tart", "KIND_ID", 2));
		goods.getCondition().clear();
		goods.getCondition().put("CREATEDLT", "2021-12-31 00:00:00");
		// Row 1 is now dated 2020-05-05 and row 2 2021-06-01, so both go and only row 3 is left.
		assertTrue(goods.delete());
		assertEquals(ids(3), ids(goods));

		// alter with data adds the new column and keeps the missing ones; descriptions are updated or added
		Table changed = new Table("MS_GOODS", "商品表");
		changed.setBuilder(goods.getBuilder());
		changed.parse("<input javaClass='int' db-name='ID' db-remark='号'><input javaClass='string' db-name='NOTE' db-remark='备注'>");
		changed.alter(true);
		Table altered = new Table("MS_GOODS");
		altered.setBuilder(goods.getBuilder());
		altered.parse();
		// NOTE sorts between NAME and PRICE, which puts it at index 5, while ID stays at index 1.
		assertEquals(7, altered.getFields().size());
		assertEquals("商品表", altered.getRemark());
		assertEquals("号", altered.getFields().get(1).getRemark());
		assertEquals("备注", altered.getFields().get(5).getRemark());
		goods.drop();
		assertFalse(goods.exist());
	}

	@Test
	public void keysAndConditionsAsSqlServerTakesThem() throws Exception {
		// one primary key over two fields; remarks with an apostrophe
		Table plan = new Table("MS_PLAN", "Bob's plan");
		plan.setBuilder(SqlBuilderFacroty.getBuilder(SqlBuilderFacroty.Type.MSSQL));
		plan.parse("<input javaClass='int' db-name='ID' db-isPK='true' db-notNull='true'><input javaClass='int' db-name='NO' db-isPK='true' db-notNull='true'>"
				+ "<input javaClass='int' db-name='MARGIN' db-remark=\"it's\"><input javaClass='string' db-name='END_NAME'>");
		plan.create();
		// The literals use single quotes; replacing them with double quotes makes valid JSON.
		for (String row : new String[] { "{'id':1,'no':1,'end_name':'x'}", "{'id':2,'no':1,'end_name':'ax'}", "{'id':3,'no':1}" }) {
			plan.initData(row.replace('\'', '"'));
			plan.insert();
		}
		// END_NAME is taken as the whole column name even though it holds the word END; only row 2
		// has "ax".
		assertEquals(ids(2), ids(plan, "END_NAME", "ax"));

		plan.initData("{\"id\":1,\"no\":2}");
		plan.getCondition().clear();
		plan.getCondition().put("IDIN", "1,9");
		plan.getCondition().put("END_NAMENOTNULL", "");
		// Only row 1 has an ID in 1,9 and a non-null END_NAME, so one row gets NO 2.
		assertEquals(1, plan.update());
		// An unknown key, even with a null value, makes update throw instead of being passed over.
		plan.getCondition().put("NOSUCH", null);
		try {
			plan.update();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		plan.getCondition().clear();
		plan.getCondition().put("IDIN", "1,3");
		// Rows 1 and 3 are removed, leaving row 2.
		assertTrue(plan.delete());
		assertEquals(ids(2), ids(plan));
		plan.drop();

		// a linked table that can't be read fails the link (here: read with the Oracle builder)
		try {
			// The constructor takes TABLE.FIELD and reads the linked table, so the failure is
			// raised by the constructor itself.
			new Table.TableConnection("MS_NOLINK.ID");
			fail();
		} catch (Exception expected) {
		}
	}
}
