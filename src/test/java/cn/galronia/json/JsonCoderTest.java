/*
 * JUnit tests for the JSON encoder and decoder, built on small annotated fixtures. Inner, Bean,
 * Node and Link cover @Json options such as renamed fields, mapped values, HTML stripping, pinyin
 * fields and flattened child objects, as well as cycles and shared children. SubInner and Probe
 * check how a class named in the input is handled. One test clears the coder caches to show they
 * are rebuilt on demand. Another adds custom fields to a shared encoder and removes them in
 * finally so that later encodes are unaffected.
 */
package cn.galronia.json;

import static org.junit.Assert.*;

import com.zh.base.utils.MainOutput;

import cn.galronia.demo.Demo;
import cn.galronia.json.annotation.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonCoderTest {

	/**
	 * Child fixture with id 7, name 内 and deep d. deep has level 15 and is expected in the
	 * level-20 output as in_deep.
	 */
	public static class Inner {
		@Json(level = 0)
		private int id = 7;
		@Json(level = 0)
		private String name = "内";
		@Json(level = 15)
		private String deep = "d";
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getDeep() { return deep; }
		public void setDeep(String deep) { this.deep = deep; }
	}

	/**
	 * Field-option fixture. At level 0 only the first four fields are expected: name written as
	 * nick, sex as 男 or 女, html without tags, and city together with city_pinyin and
	 * city_pinyinHeader.
	 */
	public static class Bean {
		@Json(level = 0, field = "nick")
		private String name = "张三";
		@Json(level = 0, changeValueTo = { "true=男", "false=女" })
		private boolean sex = true;
		@Json(level = 0, clearHTML = true)
		private String html = "<p>a<b>b</b></p>";
		@Json(level = 0, toPinYin = true)
		private String city = "重庆";
		/**
		 * in_*=* prefixes every child property, so id 9 becomes in_id:9. The rule on other maps
		 * only the listed properties, to oid and oname.
		 */
		@Json(level = 3, type = Inner.class, simpleObjectRule = { "in_*=*" })
		private Inner inner = new Inner();
		@Json(level = 3, type = Inner.class, simpleObjectRule = { "oid=id", "oname=name" })
		private Inner other = new Inner();
		/**
		 * nested has no rule, so the test expects a full object that includes deep.
		 */
		@Json(level = 20, type = Inner.class)
		private Inner nested = new Inner();
		@Json(level = 5)
		private Map<String, Object> tags = new HashMap<>();
		@Json(level = 5)
		private String[] arr = {};
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public boolean isSex() { return sex; }
		public void setSex(boolean sex) { this.sex = sex; }
		public String getHtml() { return html; }
		public void setHtml(String html) { this.html = html; }
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
		public Inner getInner() { return inner; }
		public void setInner(Inner inner) { this.inner = inner; }
		public Inner getOther() { return other; }
		public void setOther(Inner other) { this.other = other; }
		public Inner getNested() { return nested; }
		public void setNested(Inner nested) { this.nested = nested; }
		public Map<String, Object> getTags() { return tags; }
		public void setTags(Map<String, Object> tags) { this.tags = tags; }
		public String[] getArr() { return arr; }
		public void setArr(String[] arr) { this.arr = arr; }
	}

	/**
	 * Graph fixture with a null field, primitive and object arrays, a mixed list, two references
	 * to one child, and a cycle through Link.
	 */
	public static class Node {
		@Json(level = 0)
		private String memo;
		@Json(level = 0)
		private long[] ids = { 1, 2 };
		@Json(level = 0)
		private List<Object> vals = Arrays.asList(3L, 1.5, true, null);
		@Json(level = 0)
		private Object[] tags = { "t", null };
		@Json(level = 0, simpleObjectRule = { "ideep=deep" })
		private Inner in = new Inner();
		@Json(level = 0)
		private Node left;
		@Json(level = 0)
		private Node right;
		@Json(level = 0)
		private Link link;
		@Json(level = 0, simpleObjectRule = { "l_*=*" })
		private Link back;
	}

	public static class Link {
		@Json(level = 0)
		private Node node;
	}

	/**
	 * Subtype of Inner, used as a class name the decoder should accept.
	 */
	public static class SubInner extends Inner {
	}

	/**
	 * Counts constructor calls so the test can prove a rejected class is never instantiated.
	 */
	public static class Probe {
		static int made;
		public Probe() { made++; }
	}

	@Test
	public void demoRoundTripsUsers() throws Exception {
		// Runs Demo's main and captures what it prints. The checks expect escaped quotes in
		// username, a nested userData object, a friends array and a date written as yyyy-MM-dd.
		String out = MainOutput.of(Demo::main);
		assertTrue(out, out.trim().endsWith("序列化与反序列化正确"));
		assertTrue(out, out.contains("\"username\":\"我,\\\"}\\\"\""));
		assertTrue(out, out.contains("\"userData\":{"));
		assertTrue(out, out.contains("\"sex\":true"));
		assertTrue(out, out.contains("\"friends\":[{"));
		assertTrue(out, out.matches("(?s).*\"date\":\"\\d{4}-\\d\\d-\\d\\d\".*"));
	}

	@Test
	public void annotationRulesEncodeAndDecode() throws Exception {
		JsonEncoder<Bean> encoder = JsonEncoder.getInstance(Bean.class);
		// At level 0 nothing from the level-3 or level-5 fields may appear.
		String low = encoder.encode(new Bean(), 0);
		assertTrue(low, low.contains("\"nick\":\"张三\"") && low.contains("\"sex\":\"男\""));
		assertTrue(low, low.contains("\"html\":\"ab\""));
		assertTrue(low, low.contains("\"city_pinyin\":\"zhongqing\"") && low.contains("\"city_pinyinHeader\":\"zq\""));
		assertFalse(low, low.contains("in_id") || low.contains("oid") || low.contains("tags"));

		Bean bean = new Bean();
		bean.setSex(false);
		bean.getInner().setId(9);
		bean.getOther().setName("x");
		// At level 20 the flattened children, the nested object, the empty map and the empty array
		// all appear.
		String all = encoder.encode(bean, 20);
		assertTrue(all, all.contains("\"in_id\":9") && all.contains("\"in_deep\":\"d\""));
		assertTrue(all, all.contains("\"oid\":7") && all.contains("\"oname\":\"x\""));
		// 嵌套对象沿用请求的级别; 空map与空数组
		assertTrue(all, all.contains("\"nested\":{") && all.matches("(?s).*\"nested\":\\{[^}]*\"deep\".*"));
		assertTrue(all, all.contains("\"tags\":{}") && all.contains("\"arr\":[]"));

		// Decoding the level-20 text maps nick back to name, 女 back to false, and the flattened
		// in_id and oname back into the child objects.
		Bean back = JsonDecoder.getInstance(Bean.class).decode(all);
		assertEquals("张三", back.getName());
		assertFalse(back.isSex());
		assertEquals(9, back.getInner().getId());
		assertEquals("x", back.getOther().getName());

		Map<String, Object> custom = new HashMap<>();
		custom.put("extra", 5);
		// The custom field is added to the shared encoder instance, so it is removed in finally.
		// The number 5 is expected as the string "5".
		encoder.addCustomFiled(custom);
		try {
			assertTrue(encoder.encode(new Bean(), 0).contains("\"extra\":\"5\""));
		} finally {
			encoder.removeCustomFiled(custom);
		}
		assertFalse(encoder.encode(new Bean(), 0).contains("extra"));
	}

	@Test
	public void listsAndMaps() throws Exception {
		Bean second = new Bean();
		second.setName("李四");
		// Encoding a list gives a JSON array; decodeList also accepts a single object and returns
		// one element for it.
		String json = JsonEncoder.getInstance(Bean.class).encode(Arrays.asList(new Bean(), second), 20);
		List<Bean> list = JsonDecoder.getInstance(Bean.class).decodeList(json);
		assertEquals(2, list.size());
		assertEquals("李四", list.get(1).getName());
		assertTrue(list.get(1).isSex());
		assertEquals(1, JsonDecoder.getInstance(Bean.class).decodeList("{\"nick\":\"王\"}").size());

		// decodeMap yields plain values: the number 1 comes back as the Double 1.0 and the array
		// as a List.
		Map<String, Object> map = JsonDecoder.getInstance(Bean.class).decodeMap("{\"a\":1,\"b\":[\"x\"]}");
		assertEquals(1.0, map.get("a"));
		assertEquals(Arrays.asList("x"), map.get("b"));
		assertEquals("{}", JsonEncoder.getInstance(Bean.class).encode(new HashMap<>()));
		assertEquals("[]", JsonEncoder.getInstance(Bean.class).encode(new ArrayList<>()));
	}

	@Test
	public void fieldValuesCyclesAndSharedChildren() {
		Node child = new Node();
		Node root = new Node();
		root.left = child;
		root.right = child;
		root.link = new Link();
		// root.link.node points back to root, and root.back is the same Link, so the encoder must
		// cut this cycle; the cut reference is expected to be written as {}.
		root.link.node = root;
		root.back = root.link;
		String json = JsonEncoder.getInstance(Node.class).encode(root);
		// A null field is written as JSON null, never as the string "null".
		assertTrue(json, json.contains("\"memo\":null") && !json.contains("\"null\""));
		assertTrue(json, json.contains("\"ids\":[1,2]") && json.contains("\"vals\":[3,1.5,true,null]"));
		assertTrue(json, json.contains("\"tags\":[\"t\",null]"));
		assertTrue(json, json.contains("\"link\":{\"node\":{}}") && json.contains("\"l_node\":{}"));
		// vals is expected three times: once in root and once for each of the two sibling
		// references to the shared child. A child reached twice through siblings is therefore
		// written in full both times.
		assertEquals(json, 3, json.split("\"vals\"", -1).length - 1);
	}

	@Test
	public void clearedCodersWorkAgain() throws Exception {
		JsonDecoder<Inner> decoder = JsonDecoder.getInstance(Inner.class);
		JsonEncoder<Inner> encoder = JsonEncoder.getInstance(Inner.class);
		// Clearing both coders must remove Inner from the factory's class caches, and the next
		// decode and encode must rebuild them.
		decoder.clearCache();
		encoder.clearCache();
		assertNull(JsonCoderFactory.CLASS_FIELD_CACHE.get(Inner.class.getName()));
		assertNull(JsonCoderFactory.CLASS_JSON_CACHE.get(Inner.class.getName()));
		assertEquals(8, decoder.decode("{\"id\":8}").getId());
		assertTrue(encoder.encode(new Inner()).contains("\"id\":7"));
	}

	@Test
	public void namedClassMustFitTheExpectedType() throws Exception {
		JsonDecoder<Inner> decoder = JsonDecoder.getInstance(Inner.class);
		// A class named in the input is used when it is a subtype of the expected type.
		assertTrue(decoder.decode("{\"class\":\"" + SubInner.class.getName() + "\"}") instanceof SubInner);
		try {
			// An unrelated named class must raise ClassCastException without its constructor
			// running, which the still-zero Probe.made confirms.
			Object o = decoder.decode("{\"class\":\"" + Probe.class.getName() + "\"}");
			fail(String.valueOf(o));
		} catch (ClassCastException e) {
			assertEquals(0, Probe.made);
		}
	}
}
