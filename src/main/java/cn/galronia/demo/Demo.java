/*
 * Builds a small graph of User objects and passes it through JsonEncoder and JsonDecoder to check
 * round trips and to time them. Object2JsonTest and List2JsonTest encode, decode back to objects,
 * re-encode, and print whether the two JSON strings are identical. The Performance methods
 * generate j users, then repeat encoding and decoding k times, printing the elapsed milliseconds.
 * main only calls Object2JsonTest.
 */
package cn.galronia.demo;

import cn.galronia.json.JsonDecoder;
import cn.galronia.json.JsonEncoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Demo {

	/**
	 * Json序列化反序列化测试，多级，集合，Map
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		UserData userData = new UserData();
		userData.setAdd("重庆市");
		userData.setPhone("13000000000");
		
		User user = new User();
		user.setId(1);
		// The name holds a comma, a double quote and a closing brace, so the round trip only
		// matches if the encoder escapes them and the decoder restores them.
		user.setUsername("我,\"}\"");
		user.setDate(new Date());
		user.setSex(true);
		user.setUserData(userData);
		
		User user2 = new User();
		user2.setUsername("老爹");
		user2.setSex(true);
		user2.setId(2);

		User user4 = new User();
		user4.setUsername("爷爷");
		user4.setId(4);

		User user5 = new User();
		user5.setUsername("曾爷,爷");
		user5.setId(5);
		
		User u2 = new User();
		u2.setUsername("aaa");
		u2.setId(5);

		List<User> users = new ArrayList<User>();

		users.add(user);
		users.add(user2);
		users.add(user4);
		users.add(user5);

		// u2 is the only object passed to the test, and the other four users reach the JSON only
		// through its friends list.
		u2.setFriends(users);

		try {
			// 对象序列化/反序列化测试
			Object2JsonTest(u2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void Object2JsonTest(Object o) throws Exception {
		JsonEncoder<?> j = JsonEncoder.getInstance(o.getClass());
		// 可传入自定义字段到Json，将自定义字段序列化到Json
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("isA", "true");
		// Registers extra key/value pairs on this encoder, so encode writes them next to the
		// object's own fields.
		j.addCustomFiled(map);
		// 序列化本对象数据。和自定义数据
		String jsonTemp = j.encode(o, 20);
		System.out.println("序列化: \n" + jsonTemp);

		// 反序列化,同时测试需要的转换功能
		JsonDecoder<?> s = JsonDecoder.getInstance(o.getClass());
		// decode converts only text whose first character is '{' and otherwise returns null, so
		// both this call and to.getClass() below depend on the encoder producing a JSON object.
		Object to = s.decode(jsonTemp);
		String jsonTemp2 = JsonEncoder.getInstance(to.getClass()).encode(to, 20);
		System.out.println("反序列化后再序列化: \n" + jsonTemp2);
		// Reports success only when the re-encoded text matches the first output character for
		// character.
		System.out.println("序列化与反序列化" + (jsonTemp2.equals(jsonTemp) ? "正确" : "错误"));
	}

	/**
	 * The element class is taken from the first entry, so the list must be non-empty and every
	 * entry is decoded as that class.
	 */
	public static void List2JsonTest(List<?> o) throws Exception {

		// 序列化本对象数据。
		String jsonTemp = JsonEncoder.getInstance(o.get(0).getClass()).encode(o, 20);
		System.out.println("序列化: \n" + jsonTemp);

		// 反序列化,同时测试需要的转换功能
		List<?> decoded = JsonDecoder.getInstance(o.get(0).getClass()).decodeList(jsonTemp);
		String jsonTemp2 = JsonEncoder.getInstance(o.get(0).getClass()).encode(decoded, 20);
		System.out.println("反序列化后再序列化: \n" + jsonTemp2);
		System.out.println("序列化与反序列化" + (jsonTemp2.equals(jsonTemp) ? "正确" : "错误"));
	}

	/**
	 * j is the number of users to generate and k the number of timed rounds; each round times
	 * encoding and decoding separately at millisecond resolution.
	 */
	public static void PerformanceListTest(int j, int k) throws Exception {

		List<User> users = new ArrayList<User>();
		User u1;
		for (int i = 0; i < j; i++) {
			u1 = new User();
			u1.setId(i);
			u1.setUsername("a" + i);
			u1.setDate(new Date());
			users.add(u1);
		}
		String jsonTemp = null;
		for (int i = 0; i < k; i++) {
			long c = System.currentTimeMillis();
			jsonTemp = JsonEncoder.getInstance(User.class).encode(users);
			System.out.println("第" + (i + 1) + "次序列化" + j + "个对象集合耗时:" + (System.currentTimeMillis() - c) + " ms");

			c = System.currentTimeMillis();
			// The decoded list is discarded; only the elapsed time is reported.
			JsonDecoder.getInstance(User.class).decodeList(jsonTemp);
			System.out.println("第" + (i + 1) + "次反序列化" + j + "个对象集合耗时:" + (System.currentTimeMillis() - c) + " ms");

		}

	}

	public static void PerformanceMapTest(int j, int k) throws Exception {

		// LinkedHashMap keeps the keys 0 to j-1 in insertion order.
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		User u1;
		for (int i = 0; i < j; i++) {
			u1 = new User();
			u1.setId(i);
			u1.setUsername("a" + i);
			u1.setDate(new Date());
			map.put(i, u1);
		}
		String jsonTemp = null;
		for (int i = 0; i < k; i++) {
			long c = System.currentTimeMillis();
			jsonTemp = JsonEncoder.getInstance(User.class).encode(map);
			System.out.println("第" + (i + 1) + "次序列化" + j + "个对象Map耗时:" + (System.currentTimeMillis() - c) + " ms");
			c = System.currentTimeMillis();
			// decodeMap only parses the text with Gson into plain maps, so this times parsing
			// without building User objects.
			JsonDecoder.getInstance(User.class).decodeMap(jsonTemp);
			System.out
					.println("第" + (i + 1) + "次反序列化" + j + "个对象集合耗时:" + (System.currentTimeMillis() - c) + " ms");
		}

	}

}
