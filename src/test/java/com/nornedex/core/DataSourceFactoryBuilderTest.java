/*
 * Opens an in-memory H2 database through DataSourceFactoryBuilder and drives SQLExecutor against
 * it: single statements and batches of SQL for insert, update and delete, selects, and a
 * SqlSession owned by the caller. SQLExecutor.getInstance() without an argument runs on the
 * factory that open registered, so each test opens first. A batch that fails part way must leave
 * the tables as they were.
 */
package com.nornedex.core;

import static org.junit.Assert.*;

import com.db.execute.SQL;
import com.db.execute.SQLExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;

public class DataSourceFactoryBuilderTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database for the JVM's life, and INIT runs the script
	 * on each new connection. Both tests on this URL share one database, so each creates a table
	 * of its own.
	 */
	static final String URL = "jdbc:h2:mem:nornedex;MODE=Oracle;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:db/h2-oracle.sql'";

	private static SQL sql(String text, Object... params) {
		SQL sql = new SQL(text);
		sql.setParam(params);
		return sql;
	}

	@Test
	public void openRegistersFactoryForExecutor() throws Exception {
		SqlSessionFactory factory = DataSourceFactoryBuilder.build()
				.open(new DataSourceConfig("org.h2.Driver", URL, "sa", ""));
		SQLExecutor executor = SQLExecutor.getInstance();
		executor.exec("CREATE TABLE NX_ITEM(ID NUMBER, NAME VARCHAR2(20))");
		assertTrue(executor.insert("INSERT INTO NX_ITEM(ID, NAME) VALUES (?, ?)", 1, "one"));
		// The batch form returns the rows changed over both statements: 1 + 1 = 2.
		assertEquals(2, executor.insert(sql("INSERT INTO NX_ITEM(ID, NAME) VALUES (?, ?)", 2, "two"),
				sql("INSERT INTO NX_ITEM(ID, NAME) VALUES (?, ?)", 3, "three")));
		assertEquals(1, executor.update("UPDATE NX_ITEM SET NAME = ? WHERE ID = ?", "TWO", 2));
		// IDs 2 and 3 match, so the count is 2 and the names become TWO! and three!.
		assertEquals(2, executor.update(sql("UPDATE NX_ITEM SET NAME = NAME || ? WHERE ID > ?", "!", 1)));
		assertTrue(executor.delete("DELETE FROM NX_ITEM WHERE ID = ?", 1));
		// Row 1 is already gone, so the second delete gives false.
		assertFalse(executor.delete("DELETE FROM NX_ITEM WHERE ID = ?", 1));
		assertEquals(1, executor.delete(sql("DELETE FROM NX_ITEM WHERE ID = ?", 3)));
		// Only row 2 remains after rows 1 and 3 are deleted.
		assertEquals(1, executor.selectList("SELECT * FROM NX_ITEM").size());
		assertEquals("TWO!", executor.selectOne("SELECT NAME FROM NX_ITEM WHERE ID = ?", 2).getValue("NAME"));

		// a batch that fails part way leaves nothing behind
		try {
			// The first insert would succeed alone; the failing second one must undo it, as the
			// count of one row below shows.
			executor.exec(new String[] { "INSERT INTO NX_ITEM(ID, NAME) VALUES (9, 'nine')", "INSERT INTO NO_TABLE VALUES (1)" });
			fail();
		} catch (Exception expected) {
		}
		assertEquals(1, executor.selectList("SELECT * FROM NX_ITEM").size());

		// with a session of its own the caller decides: rolled back here, then committed
		try (SqlSession session = factory.openSession()) {
			SQLExecutor own = SQLExecutor.getInstance(session);
			own.update("UPDATE NX_ITEM SET NAME = ? WHERE ID = ?", "rolled back", 2);
			assertEquals("rolled back", own.selectOne("SELECT NAME FROM NX_ITEM WHERE ID = ?", 2).getValue("NAME"));
			// Rolling back drops the update, so TWO! is read again below; the insert after it is
			// committed and makes the two rows counted at the end.
			session.rollback(true);
			own.exec("INSERT INTO NX_ITEM(ID, NAME) VALUES (4, 'four')");
			session.commit(true);
		}
		assertEquals("TWO!", executor.selectOne("SELECT NAME FROM NX_ITEM WHERE ID = ?", 2).getValue("NAME"));
		assertEquals(2, executor.selectList("SELECT * FROM NX_ITEM").size());
	}

	@Test
	public void batchFailingPartWayLeavesNothing() throws Exception {
		DataSourceFactoryBuilder.build().open(new DataSourceConfig("org.h2.Driver", URL, "sa", ""));
		SQLExecutor executor = SQLExecutor.getInstance();
		// The primary key, the five-character name and the missing NO_TABLE each give one batch
		// below a second statement that fails: a duplicate ID 1, a value too long, and an unknown
		// table.
		executor.exec("CREATE TABLE NX_BATCH(ID NUMBER PRIMARY KEY, NAME VARCHAR2(5))");
		executor.insert("INSERT INTO NX_BATCH(ID, NAME) VALUES (?, ?)", 1, "one");
		List<Callable<Integer>> batches = Arrays.asList(
				() -> executor.insert(sql("INSERT INTO NX_BATCH(ID, NAME) VALUES (?, ?)", 2, "two"), sql("INSERT INTO NX_BATCH(ID, NAME) VALUES (?, ?)", 1, "again")),
				() -> executor.update(sql("UPDATE NX_BATCH SET NAME = ?", "x"), sql("UPDATE NX_BATCH SET NAME = ?", "too long")),
				() -> executor.delete(sql("DELETE FROM NX_BATCH"), sql("DELETE FROM NO_TABLE")));
		for (Callable<Integer> batch : batches) {
			try {
				batch.call();
				fail();
			} catch (java.sql.SQLException expected) {
			}
			// After each failed batch, the single row named one must be unchanged.
			assertEquals(1, executor.selectList("SELECT * FROM NX_BATCH").size());
			assertEquals("one", executor.selectOne("SELECT NAME FROM NX_BATCH").getValue("NAME"));
		}
	}

	@Test
	public void selectReadsColumnsByTheirLabels() throws Exception {
		// H2 in its own mode, like MySQL, names an aliased column by the table's column
		DataSourceFactoryBuilder.build().open(new DataSourceConfig("org.h2.Driver", "jdbc:h2:mem:label;DB_CLOSE_DELAY=-1", "sa", ""));
		SQLExecutor executor = SQLExecutor.getInstance();
		executor.exec("CREATE TABLE NX_LABEL(NAME VARCHAR(9))");
		executor.insert("INSERT INTO NX_LABEL(NAME) VALUES (?)", "one");
		assertEquals("one", executor.selectOne("SELECT NAME AS LABEL FROM NX_LABEL").getValue("LABEL"));
		assertEquals("one", executor.selectList("SELECT NAME AS LABEL FROM NX_LABEL").get(0).getValue("LABEL"));
	}
}
