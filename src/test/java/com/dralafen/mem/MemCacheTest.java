package com.dralafen.mem;

import static org.junit.Assert.*;

import com.galronia.cache.CacheFactory;
import com.galronia.cache.itf.Cache;
import com.galronia.cache.itf.CallBackAdapter;
import com.galronia.cache.local.LocalCache;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** Needs memcached on localhost:11211 (MemConfig's default). */
public class MemCacheTest {

	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String v;
		Item(String v) { this.v = v; }
		public String getV() { return v; }
	}

	@Test
	public void addGetPageSearchRemoveSizeTimeout() throws Exception {
		// getCache gives MemCache only for types asked after this; finally restores LocalCache for
		// other tests.
		CacheFactory.registCache(MemCache.class);
		// Keys of each run are unique on a shared server.
		String run = "r" + System.nanoTime() + "_";
		Cache<Item> cache = CacheFactory.getCache(Item.class);
		try {
			assertTrue(cache instanceof MemCache);
			cache.init(new CallBackAdapter<Item>() {
				public void onInit(Cache<Item> c) {
					for (int i = 0; i < 3; i++)
						c.add(run + i, new Item("v" + i));
				}
			});
			// keys of earlier runs still on the server are counted as well
			int base = cache.size() - 3;
			assertTrue(base >= 0);
			// a refused add of an existing key lists it no second time
			assertFalse(cache.add(run + 0, new Item("again")));
			// Neither add replaces v0, and neither lists the key a second time.
			cache.add(run + 0, new Item("again"), 1000);
			assertEquals(base + 3, cache.size());
			assertEquals("v0", cache.get(run + 0).getV());
			List<String> page = new ArrayList<>();
			// This run's keys are expected after those of earlier runs.
			for (Item i : cache.get(base, base + 10))
				page.add(i.getV());
			assertEquals(List.of("v0", "v1", "v2"), page);
			// a window wider than the key count, starting past it, returns all
			assertEquals(base + 3, cache.get(base + 5, 2 * base + 10).size());
			assertEquals("v1", cache.search(Collections.singletonMap("v", "v1")).get(0).getV());
			Item miss = new Item("miss");
			assertSame(miss, cache.get(run + "x", new CallBackAdapter<Item>() {
				public Item notFoundValue(Object key) { return miss; }
			}));
			assertTrue(cache.remove(run + 1));
			assertNull(cache.get(run + 1));
			assertEquals(base + 2, cache.size());
			// The timed add returns 1, and the sleep leaves room beyond the timeout.
			assertEquals(1, cache.add(run + "t", new Item("t"), 1000));
			assertEquals("t", cache.get(run + "t").getV());
			Thread.sleep(2500);
			assertNull(cache.get(run + "t"));
			// clear drops this type's keys only
			// a cache lists only its own type's keys, also without init
			assertEquals(0, CacheFactory.getCache(Serializable.class).size());
			Cache<String> other = CacheFactory.getCache(String.class);
			other.add(run, "kept");
			cache.clear();
			assertEquals(0, cache.size());
			assertTrue(cache.get().isEmpty());
			assertEquals("kept", other.get(run));
			other.remove(run);
		} finally {
			// Key 1 was removed already; these may remain on the server if an assert failed.
			for (String k : new String[] { "0", "2", "t" })
				cache.remove(run + k);
			CacheFactory.registCache(LocalCache.class);
		}
	}
}
