/*
 * Checks the cache CacheFactory gives for a type: one instance per class, filling through onInit
 * and notFoundValue, paging, timed entries, lazy reInit, and LocalSearch's rules over bean
 * properties and maps. It also runs the cache Demo main and compares the printed lines. The timed
 * checks sleep well past each timeout.
 */
package com.galronia.cache;

import static org.junit.Assert.*;

import com.zh.base.utils.MainOutput;

import com.galronia.cache.demo.Demo;
import com.galronia.cache.itf.Cache;
import com.galronia.cache.itf.CallBackAdapter;
import com.galronia.cache.local.LocalSearch;
import java.util.*;
import org.junit.Test;

public class LocalCacheTest {

	/**
	 * Getters, including an is-getter and a nested child, are what search reads by property path.
	 */
	public static class Item {
		int id; String name; boolean fresh; Item child;
		Item(int id, String name, boolean fresh, Item child) { this.id = id; this.name = name; this.fresh = fresh; this.child = child; }
		public int getId() { return id; }
		public String getName() { return name; }
		public boolean isFresh() { return fresh; }
		public Item getChild() { return child; }
	}
	/**
	 * Paged has no state, so its objects are told apart only by identity.
	 */
	public static class Paged { }

	@Test
	public void demoPrintsGoods10Twice() throws Exception {
		String out = MainOutput.of(Demo::main);
		String line = "[Goods [id=11, name=goods_10]]";
		// Removing \r lets the check hold whatever line ending println writes.
		assertEquals(line + "\n" + line + "\n", out.replace("\r", ""));
	}

	@Test
	public void getPageTimeoutRemoveSizeReInit() throws Exception {
		Cache<Paged> cache = CacheFactory.getCache(Paged.class);
		assertSame(cache, CacheFactory.getCache(Paged.class));
		Paged p1 = new Paged();
		cache.init(new CallBackAdapter<Paged>() {
			public void onInit(Cache<Paged> c) {
				for (int i = 1; i <= 12; i++)
					c.add(i, i == 1 ? p1 : new Paged());
			}
			public Paged notFoundValue(Object key) {
				// Only Integer keys get a loaded value, so the String key "none" later gives null.
				return key instanceof Integer ? new Paged() : null;
			}
		});
		assertEquals(12, cache.size());
		assertSame(p1, cache.get(1));
		// miss: get(key) stores the loaded value, get(key, callBack) does not
		Paged loaded = cache.get(13);
		assertSame(loaded, cache.get(13));
		assertEquals(13, cache.size());
		assertNotNull(cache.get(14, new CallBackAdapter<Paged>() {
			public Paged notFoundValue(Object key) { return new Paged(); }
		}));
		assertEquals(13, cache.size());
		assertTrue(cache.remove(13));
		assertFalse(cache.remove(13));
		assertEquals(12, cache.size());
		assertNull(cache.get("none"));
		// paging: [start, end), end capped at the key count and the window moved back
		assertEquals(5, cache.get(0, 5).size());
		// end is capped at the 12 keys and the window moved back by its length, so (15,20), of
		// length 5, becomes (7,12).
		assertEquals(new HashSet<>(cache.get(7, 12)), new HashSet<>(cache.get(15, 20)));
		assertEquals(12, cache.get(15, 40).size());
		// A start past the end gives null.
		assertNull(cache.get(5, 3));
		// timed add expires, also after an earlier remove of the same key
		Paged t = new Paged();
		// The timeout is in milliseconds: the entry added for 300 is gone after 800.
		assertEquals(1, cache.add("t", t, 300));
		assertSame(t, cache.get("t"));
		assertEquals(13, cache.size());
		Thread.sleep(800);
		assertNull(cache.get("t"));
		assertEquals(12, cache.size());
		cache.add("u", t, 300);
		cache.remove("u");
		Thread.sleep(800);
		// The expiry timer of a key already removed does not lower the count a second time.
		assertEquals(12, cache.size());
		// lazy reInit refills through onInit after the timeout
		cache.remove(1);
		assertEquals(11, cache.size());
		cache.reInit();
		Thread.sleep(2500);
		assertEquals(12, cache.size());
		// onInit adds the same p1 again, so key 1 gets its old object back.
		assertSame(p1, cache.get(1));
	}

	@Test
	public void searchRules() {
		Cache<Item> cache = CacheFactory.getCache(Item.class);
		// The Item cache is shared through CacheFactory, so clearing it starts the search checks
		// from empty.
		cache.clear();
		Item apple = new Item(1, "apple", true, new Item(10, "kiwi", false, null));
		Item banana = new Item(2, "banana", false, new Item(20, "z", false, null));
		Item cherry = new Item(3, "cherry", true, null);
		Item kiwi = new Item(4, "kiwi", false, new Item(40, "kiwi", false, null));
		for (Item i : Arrays.asList(apple, banana, cherry, kiwi))
			cache.add(i.id, i);
		// % is a wildcard at the start, at the end or at both ends.
		assertEquals(Arrays.asList(banana), find(cache, "name", "%an%"));
		assertEquals(Arrays.asList(cherry), find(cache, "name", "%rry"));
		assertEquals(Arrays.asList(apple), find(cache, "name", "ap%"));
		// The string "1.0" equals the int 1 because values are compared as numbers.
		assertEquals(Arrays.asList(apple), find(cache, "id", "1.0"));
		// GT and LT are strict here: idGT 2 leaves out banana with id 2, and idLT "2" gives only
		// apple.
		assertEquals(Arrays.asList(cherry, kiwi), find(cache, "idGT", 2));
		assertEquals(Arrays.asList(apple), find(cache, "idLT", "2"));
		assertEquals(Arrays.asList(apple, cherry), find(cache, "fresh", true));
		assertEquals(Arrays.asList(banana), find(cache, "child.id", 20));
		// With "or", either path may match; "and" needs both. Only the kiwi item has both its own
		// name and its child's name equal to kiwi.
		assertEquals(Arrays.asList(apple, kiwi), find(cache, "name or child.name", "kiwi"));
		assertEquals(Arrays.asList(kiwi), find(cache, "name and child.name", "kiwi"));
		assertEquals(4, cache.search(new HashMap<>()).size());
		// all conditions must hold; an item that can't be compared is skipped, not the rest
		Map<String, Object> two = new HashMap<>();
		two.put("fresh", true);
		two.put("idGT", 1);
		assertEquals(Arrays.asList(cherry), cache.search(two));
		// sub is an anonymous subclass, so fresh is declared in its superclass Item.
		Item noName = new Item(5, null, false, null), sub = new Item(6, "sub", true, null) { };
		LocalSearch<Item> ls = new LocalSearch<>();
		// noName's null name cannot be matched against a pattern, so it is skipped while banana is
		// still found.
		assertEquals(Arrays.asList(banana), ls.search(Collections.singletonMap("name", "%an%"), Arrays.asList(noName, banana)));
		// A null condition value matches items whose property is null.
		assertEquals(Arrays.asList(noName), ls.search(Collections.singletonMap("name", null), Arrays.asList(noName, banana)));
		// a boolean field declared in a superclass
		assertEquals(Arrays.asList(sub), ls.search(Collections.singletonMap("fresh", true), Arrays.asList(sub)));
		Map<String, Object> row = new HashMap<>();
		row.put("name", "m");
		row.put("sub", Collections.singletonMap("code", "c1"));
		Map<String, Object> cond = new HashMap<>();
		cond.put("sub.code", "c%");
		// Maps are searched as well: sub.code walks into the nested map, and the empty map has no
		// sub and is skipped.
		assertEquals(Arrays.asList(row), new LocalSearch<Map<String, Object>>().search(cond, Arrays.asList(row, new HashMap<>())));
	}

	private static List<Item> find(Cache<Item> cache, String key, Object value) {
		List<Item> found = cache.search(Collections.singletonMap(key, value));
		// The search order is not fixed, so results are sorted by id before comparing.
		found.sort(Comparator.comparingInt(Item::getId));
		return found;
	}
}
