/*
 * Builds kind and goods tables through Table and its SQL builder on H2 in Oracle mode. It then
 * checks reading them back, condition keys, paging, linked rows, update, delete, alter and drop.
 * goods() creates and fills both tables for a name prefix and builder type, and ids() selects
 * under a fresh condition map and returns the ID column; both are shared with MSSqlTableTest. Each
 * test uses its own table prefix, because the database lives on between tests.
 */
package com.db.create;

import static org.junit.Assert.*;

import com.db.create.sqlBuilder.SqlBuilderFacroty;
import com.db.execute.SQLExecutor;
import com.galronia.cache.CacheFactory;
import com.nornedex.core.DataSourceConfig;
import com.nornedex.core.DataSourceFactoryBuilder;
import com.taldatec.creator.ProxyObject;
import com.taldatec.creator.ProxyObjectList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OracleTableTest {

	/**
	 * A format string: %1$s takes the prefix for the linked tables' names and %2$s the Maker class
	 * name, which makes MAKER_ID values resolve through that class's cache.
	 */
	static final String GOODS = "<input javaClass='int' db-name='ID' db-isPK='true' db-notNull='true' db-remark='编号'>"
			+ "<input javaClass='string' db-name='NAME' db-length='40' db-remark='名称'>"
			+ "<input javaClass='date' db-name='CREATED'><input javaClass='double' db-name='PRICE'>"
			+ "<input javaClass='int' db-name='KIND_ID' db-connection='%1$s_KIND.ID'>"
			+ "<input javaClass='int' db-name='MAKER_ID' db-connection='%1$s_MAKER.ID' javaClassName='%2$s'>";
	/**
	 * Rows mix date forms, give one price as a string, and leave out row 3's name and the makers
	 * of rows 2 and 3, so conversion and nulls are exercised.
	 */
	static final String[] ROWS = { "{'id':1,'name':'apple pie','created':'2020-01-02T03:04:05','price':2.5,'kind_id':1,'maker_id':7}",
			"{'id':2,'name':'pear','created':'2021-06-01 00:00:00','price':'4','kind_id':2}",
			"{'id':3,'created':'2022-01-01','price':1,'kind_id':1}" };

	/** A Java type whose objects come from its cache. */
	public static class Maker {
	}

	/** Sets the condition, selects, and gives the IDs found. */
	static List<Integer> ids(Table table, Object... condition) throws Exception {
		// A new LinkedHashMap keeps keys in the given order and drops any condition left by
		// earlier calls.
		table.setCondition(new LinkedHashMap<String, Object>());
		// Arguments come in key, value pairs; an odd count ends in ArrayIndexOutOfBoundsException.
		for (int i = 0; i < condition.length; i += 2) {
			table.getCondition().put((String) condition[i], condition[i + 1]);
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (ProxyObject row : table.select()) {
			// ID is read as a Number and converted with intValue, so the list compares equal to
			// the Integer lists from ids(Integer...).
			ids.add(((Number) row.getValue("ID")).intValue());
		}
		return ids;
	}

	static List<Integer> ids(Integer... ids) {
		// Arrays.asList gives a list whose equals compares element by element with the list built
		// from select.
		return java.util.Arrays.asList(ids);
	}

	/** Goods and kinds tables named PREFIX_..., made and filled through the table builder. */
	static Table goods(String prefix, SqlBuilderFacroty.Type type) throws Exception {
		// The kind table is made first because goods links to it through KIND_ID.
		Table kind = new Table(prefix + "_KIND", "类别");
		kind.setBuilder(SqlBuilderFacroty.getBuilder(type));
		kind.parse("<input javaClass='int' db-name='ID'><input javaClass='string' db-name='KNAME'>");
		kind.create();
		for (String row : new String[] { "{'id':1,'kname':'cake'}", "{'id':2,'kname':'fruit'}" }) {
			kind.initData(row.replace('\'', '"'));
			kind.insert();
		}
		if (type == SqlBuilderFacroty.Type.MSSQL) {
			// a linked table not in the cache is parsed with the default (Oracle) builder
			CacheFactory.getCache(Table.class).add(kind.getName(), kind);
			// MAKER is never created as a database table, so it is registered as a Table with no
			// fields.
			CacheFactory.getCache(Table.class).add(prefix + "_MAKER", new Table(prefix + "_MAKER"));
		}
		// Row 1 has maker_id 7, so its link resolves to this cached object.
		CacheFactory.getCache(Maker.class).add(7, new Maker());
		Table goods = new Table(prefix + "_GOODS", "商品");
		goods.setBuilder(SqlBuilderFacroty.getBuilder(type));
		goods.parse(String.format(GOODS, prefix, Maker.class.getName()));
		// exist() asks the database, so it fails if an earlier run left the table behind.
		assertFalse(goods.exist());
		goods.create();
		assertTrue(goods.exist());
		for (String row : ROWS) {
			goods.initData(row.replace('\'', '"'));
			assertTrue(goods.insert());
		}
		return goods;
	}

	@Before
	public void open() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database across connections, so tables stay
		// until dropped.
		DataSourceFactoryBuilder.build().open(new DataSourceConfig("org.h2.Driver",
				"jdbc:h2:mem:oracle;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/h2-oracle.sql'", "sa", ""));
	}

	@Test
	public void tableOperations() throws Exception {
		Table goods = goods("OR", SqlBuilderFacroty.Type.ORACLE);

		Table back = new Table("OR_GOODS");
		// With no builder set, the default Oracle builder reads the table back; here fields keep
		// the declared order, ID first.
		back.parse();
		assertEquals("商品", back.getRemark());
		assertEquals(6, back.getFields().size());
		Field<?> id = back.getFields().get(0), name = back.getFields().get(1);
		assertTrue(id.isNotNull());
		assertFalse(name.isNotNull());
		assertEquals(String.class, name.getType());
		assertEquals(40, name.getLength());
		assertEquals("名称", name.getRemark());
		assertEquals(java.util.Date.class, back.getFields().get(2).getType());

		assertEquals(ids(1, 2, 3), ids(goods));
		assertEquals(ids(1), ids(goods, "NAMELIKE", "pie"));
		assertEquals(ids(2), ids(goods, "PRICEGT", 3));
		// The text "2.5" is compared as a number and the bound includes equality: row 1 at exactly
		// 2.5 matches along with row 3 at 1.
		assertEquals(ids(1, 3), ids(goods, "PRICELT", "2.5"));
		assertEquals(ids(2, 3), ids(goods, "CREATEDGT", "2021-01-01 00:00:00"));
		assertEquals(ids(1), ids(goods, "CREATEDLT", "2020-12-31 00:00:00", "PRICEGT", 2));
		assertEquals(ids(1, 3), ids(goods, "IDIN", "1,3"));
		// IN splits comma-separated text into separate values.
		assertEquals(ids(2), ids(goods, "NAMEIN", "pear,plum"));
		assertEquals(ids(1), ids(goods, "NAMESTART", "app"));
		assertEquals(ids(1), ids(goods, "NAMEEND", "pie"));
		assertEquals(ids(2, 3), ids(goods, "IDNOT", 1));
		// ISNULL and NOTNULL ignore their value; row 3 was inserted without a name.
		assertEquals(ids(3), ids(goods, "NAMEISNULL", ""));
		assertEquals(ids(1, 2), ids(goods, "NAMENOTNULL", ""));
		assertEquals(ids(1, 3), ids(goods, "ID", 1, "KIND_ID_or", 1));
		// Sorting by ID descending gives 3, 2, 1, and page 0 of size 2 keeps 3 and 2.
		assertEquals(ids(3, 2), ids(goods, "sortField", "ID", "sortOrder", "DESC", "firstResult", 0, "maxResults", 2, "pageIndex", 0));
		// A TABLE.FIELD key filters on a linked table's column: only row 2 links to kind 2, fruit.
		assertEquals(ids(2), ids(goods, "OR_KIND.KNAME", "fruit"));

		goods.getCondition().clear();
		assertEquals(3, goods.totle());
		goods.getCondition().put("KIND_ID", 1);
		assertEquals(2, goods.totle());

		goods.getCondition().clear();
		goods.getCondition().put("ID", 1);
		ProxyObjectList rows = goods.select();
		ProxyObject kind = (ProxyObject) rows.get(0).getDatas().get("KIND_ID_or_kind");
		assertEquals("cake", kind.getValue("KNAME"));
		assertSame(CacheFactory.getCache(Maker.class).get(7), rows.get(0).getDatas().get("MAKER_ID_or_maker"));

		goods.initData("{\"id\":1,\"name\":\"apple tart\",\"price\":3,\"kind_id\":2}");
		// The condition is still ID=1, which limits the update to one row.
		assertEquals(1, goods.update());
		assertEquals(ids(1), ids(goods, "NAME", "apple tart", "KIND_ID", 2));

		goods.getCondition().clear();
		goods.getCondition().put("PRICEGT", 3.5);
		// Row 1 now costs 3, so only row 2 at 4 exceeds 3.5.
		assertTrue(goods.delete());
		assertEquals(ids(1, 3), ids(goods));

		goods.drop();
		assertFalse(goods.exist());
	}

	@Test
	public void parsedNumberColumnKeepsDecimals() throws Exception {
		// NUMBER without a precision; the test expects the parsed column to keep 1234.56 with its
		// decimals.
		SQLExecutor.getInstance().exec("CREATE TABLE OR_PRICE(PRICE NUMBER)");
		Table table = new Table("OR_PRICE");
		table.parse();
		table.initData("{\"price\":1234.56}");
		table.insert();
		// A delta of 0 demands an exact match.
		assertEquals(1234.56, ((Number) table.select().get(0).getValue("PRICE")).doubleValue(), 0);
		table.drop();
	}

	@Test
	public void alterDropsMissingColumnsOnlyWithoutData() throws Exception {
		// OLD exists only in the database and ADDED only in the parsed fields.
		SQLExecutor.getInstance().exec("CREATE TABLE OR_ALTER(ID NUMBER, OLD VARCHAR2(10))");
		Table table = new Table("OR_ALTER", "改");
		table.parse("<input javaClass='int' db-name='id'><input javaClass='string' db-name='ADDED'>");
		SQLExecutor.getInstance().insert("INSERT INTO OR_ALTER(ID, OLD) VALUES (?, ?)", 1, "x");
		// With a row present, alter adds ADDED but keeps OLD, giving three columns: ID, OLD and
		// ADDED.
		table.alter(true);
		assertEquals(3, new Table("OR_ALTER").older().getFields().size());
		SQLExecutor.getInstance().delete("DELETE FROM OR_ALTER");
		// Once the table is empty, the same call drops OLD, leaving ID and ADDED.
		table.alter(true);
		Table back = new Table("OR_ALTER");
		back.parse();
		assertEquals(2, back.getFields().size());
		assertEquals("ADDED", back.getFields().get(1).getName());
		table.drop();
	}

	@Test
	public void conditionsAndSortTakeValuesAsParameters() throws Exception {
		Table goods = goods("O2", SqlBuilderFacroty.Type.ORACLE);
		// "it's" goes in as a bound value, so the apostrophe neither breaks the statement nor
		// matches a row.
		assertEquals(ids(2), ids(goods, "NAMEIN", "pear,it's"));
		// ID=2 OR ID IN (1,3) matches all three rows.
		assertEquals(ids(1, 2, 3), ids(goods, "ID", 2, "IDIN_or", "1,3"));
		// A sortOrder other than a plain DESC leaves the rows as 1, 2, 3.
		assertEquals(ids(1, 2, 3), ids(goods, "sortField", "ID", "sortOrder", "DESC'"));
		// An unknown sortField still returns every row; the order is not checked.
		assertEquals(3, ids(goods, "sortField", "NAME'").size());
		// a linked table's key that is none of its fields is left out, as the table's own are
		assertEquals(ids(1, 2, 3), ids(goods, "O2_KIND.KNAME'", "x"));
		goods.getCondition().put("IDIN", "1,3");
		// The IN values are bound as two separate string parameters, "1" and "3".
		assertArrayEquals(new Object[] { "1", "3" }, goods.getBuilder().select(goods, goods.getCondition()).getParam());
		// A null condition counts as no condition for both select and totle.
		goods.setCondition(null);
		assertEquals(3, goods.select().size());
		assertEquals(3, goods.totle());

		goods.initData("{\"id\":1,\"name\":\"plum\",\"kind_id\":2}");
		goods.setCondition(new LinkedHashMap<String, Object>());
		goods.getCondition().put("IDIN", "1,3");
		goods.getCondition().put("NAMENOTNULL", "");
		// Only row 1 has an ID in 1,3 and a name, since row 3 has none.
		assertEquals(1, goods.update());
		// Select leaves unknown keys out, but update rejects them.
		goods.getCondition().put("NOSUCH", 1);
		try {
			goods.update();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		goods.getCondition().clear();
		goods.getCondition().put("IDIN", "1,3");
		// Rows 1 and 3 are removed, leaving row 2.
		assertTrue(goods.delete());
		assertEquals(ids(2), ids(goods));

		// one primary key over two fields; remarks with an apostrophe; names that hold a condition word
		Table plan = new Table("O2_PLAN", "Bob's plan");
		// ID and NO both carry db-isPK, which makes one primary key spanning the two fields.
		plan.parse("<input javaClass='int' db-name='ID' db-isPK='true' db-notNull='true'><input javaClass='int' db-name='NO' db-isPK='true' db-notNull='true'>"
				+ "<input javaClass='int' db-name='MARGIN' db-remark=\"it's\"><input javaClass='string' db-name='END_NAME'>");
		plan.create();
		plan.initData("{\"id\":1,\"no\":1,\"margin\":5,\"end_name\":\"x\"}");
		plan.insert();
		plan.initData("{\"id\":2,\"no\":1,\"margin\":6,\"end_name\":\"ax\"}");
		plan.insert();
		// MARGIN ends in IN and END_NAME starts with END, yet each is read as a plain column name.
		assertEquals(ids(1), ids(plan, "MARGIN", 5));
		assertEquals(ids(1), ids(plan, "END_NAME", "x"));
		// The table remark with an apostrophe comes back unchanged through create and older().
		assertEquals("Bob's plan", plan.older().getRemark());
		plan.drop();
	}
}
