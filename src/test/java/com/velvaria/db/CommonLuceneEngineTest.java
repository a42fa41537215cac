/*
 * Drives LuceneDbEngine against LuceneDb indexes under target/test-work: create, insert, select,
 * paging, highlighting, update and delete. It then checks that failures throw LuceneExcetion and
 * leave the index usable. Conditions are a map of field to value: a key suffixed NO excludes, keys
 * suffixed OR join alternatives, and startWith and pageSize page the hits.
 */
package com.velvaria.db;

import static org.junit.Assert.*;

import com.velvaria.db.core.LuceneData;
import com.velvaria.db.core.LuceneDb;
import com.velvaria.db.core.LuceneDbBuilder;
import com.velvaria.db.core.LuceneDbEngine;
import com.velvaria.db.core.LuceneSearchRes;
import com.velvaria.db.exception.LuceneExcetion;
import com.zh.base.utils.MainOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class CommonLuceneEngineTest {
	final LuceneDbEngine engine = LuceneDbBuilder.getEngine();
	final LuceneDb db = new LuceneDb("engineTest", "target/test-work/velvaria/engineTest");

	/**
	 * price holds the id as an Integer, so row("4", ...) stores 4.
	 */
	static LuceneData row(String id, String name) {
		LuceneData d = new LuceneData();
		d.getDatas().add(new LuceneData.Field("id", id));
		d.getDatas().add(new LuceneData.Field("name", name));
		d.getDatas().add(new LuceneData.Field("price", Integer.valueOf(id)));
		return d;
	}

	/**
	 * Arguments come in key, value pairs.
	 */
	LuceneSearchRes select(Object... kv) throws Exception {
		Map<String, Object> c = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			c.put((String) kv[i], kv[i + 1]);
		return engine.select(db, c);
	}

	/**
	 * A TreeSet sorts the ids, so the string is stable, as in [1, 2].
	 */
	String ids(Object... kv) throws Exception {
		TreeSet<Object> ids = new TreeSet<>();
		for (Map<String, Object> m : select(kv).getRes())
			ids.add(m.get("id"));
		return ids.toString();
	}

	@Test
	public void createInsertSelectUpdateDelete() throws Exception {
		assertEquals(1, engine.create(Arrays.asList(row("1", "红色苹果手机"), row("2", "蓝色华为手机"), row("3", "白色笔记本电脑")), db));
		engine.insert(Arrays.asList(row("4", "红色华为平板")), db);
		// a second create replaces the index, insert appends
		assertEquals("[1, 2, 3, 4]", ids("id", "1 2 3 4"));
		assertEquals("[1, 2]", ids("name", "手机"));
		// nameNO removes row 2, the phone whose name also holds 华为.
		assertEquals("[1]", ids("name", "手机", "nameNO", "华为"));
		// The OR keys join 苹果, which matches row 1, with id 3.
		assertEquals("[1, 3]", ids("nameOR", "苹果", "idOR", "3"));
		// The Integer price comes back as the string 4.
		assertEquals("4", select("id", "4").getRes().get(0).get("price"));

		// There are four hits; from offset 3 only the fourth is left, so there is one result even
		// though pageSize is 2.
		LuceneSearchRes page = select("id", "1 2 3 4", "startWith", 3, "pageSize", 2);
		assertEquals(4, page.getTotal());
		assertEquals(1, page.getRes().size());
		assertEquals(2, select("id", "1 2 3 4", "pageSize", 2).getRes().size());

		// With an output field set, the highlight goes to name_hl and name leaves the result.
		db.addHc_config(new LuceneDb.HighlighterConfig("name", "<b>", "</b>", "name_hl", 20));
		Map<String, Object> hit = select("name", "苹果").getRes().get(0);
		assertEquals("红色<b>苹果</b>手机", hit.get("name_hl"));
		assertFalse(hit.containsKey("name"));
		// A null output field writes the highlight into name itself.
		db.addHc_config(new LuceneDb.HighlighterConfig("name", "<i>", "</i>", null, 20));
		assertEquals("红色<i>苹果</i>手机", select("name", "苹果").getRes().get(0).get("name"));
		// a highlighted field without a query term keeps its value
		assertEquals("蓝色华为手机", select("id", "2").getRes().get(0).get("name"));

		assertEquals(1, engine.update(Arrays.asList(row("1", "绿色苹果手表")), db, new HashMap<>(Map.of("id", "1"))));
		assertEquals("绿色苹果手表", select("id", "1").getRes().get(0).get("name"));
		assertEquals(0, engine.update(new ArrayList<LuceneData>(), db, new HashMap<>(Map.of("id", "9"))));

		// Rows 2 and 4 hold 华为 and are deleted.
		engine.delete(db, new HashMap<>(Map.of("name", "华为")));
		assertEquals("[1, 3]", ids("id", "1 2 3 4"));
		List<Map<String, Object>> none = select("name", "华为").getRes();
		assertTrue(none.isEmpty());
	}

	@Test
	public void failedWritesAndSearchesThrowAndFreeTheIndex() throws Exception {
		LuceneDb db = new LuceneDb("engineFail", "target/test-work/velvaria/engineFail");
		engine.create(Arrays.asList(row("1", "红色苹果手机")), db);
		LuceneData bad = new LuceneData();
		bad.getDatas().add(new LuceneData.Field("name", null));
		assertThrows(LuceneExcetion.class, () -> engine.create(Arrays.asList(bad), db));
		engine.insert(Arrays.asList(row("2", "蓝色华为手机")), db);
		// an unclosed bracket fails the query parse
		Map<String, Object> unparsable = Map.of("name", "苹果)");
		assertThrows(LuceneExcetion.class, () -> engine.delete(db, new HashMap<>(unparsable)));
		engine.insert(Arrays.asList(row("3", "白色笔记本电脑")), db);
		// There are three hits: the failed create kept row 1, and the inserts after it went
		// through.
		assertEquals(3, engine.select(db, new HashMap<>(Map.of("id", "1 2 3"))).getTotal());
		assertThrows(LuceneExcetion.class, () -> engine.select(db, new HashMap<>(unparsable)));
	}

	@Test
	public void demoClosesHighlightTags() throws Exception {
		assertEquals("[{name=<span color='red'>10</span>, id=10}]", MainOutput.of(Demo::main).trim());
	}
}
