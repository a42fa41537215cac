/*
 * Checks ProxyDemo's JSON output and how ProxyObject and ProxyCreator build objects from headers
 * and values. It also checks that they round-trip those objects through JSON, keep null values and
 * read a Clob into a string.
 */
package com.taldatec.creator;

import static org.junit.Assert.*;

import com.zh.base.utils.MainOutput;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialException;

import com.google.gson.Gson;
import com.taldatec.demo.ProxyDemo;

public class ProxyCreatorTest {

	@Test
	@SuppressWarnings("unchecked")
	public void demoPrintsOuterNestedAndCopy() throws Exception {
		String out = MainOutput.of(ProxyDemo::main);
		// Gson reads JSON numbers into a Map as Double, hence 20.0 here and 3.0 below.
		Map<String, Object> page = new Gson().fromJson(out.trim(), Map.class);
		assertEquals(20.0, page.get("total"));
		List<Map<String, Object>> data = (List<Map<String, Object>>) page.get("data");
		assertEquals(3, data.size());
		assertEquals("aa", data.get(0).get("name"));
		assertEquals("性别", data.get(0).get("sex_header"));
		assertEquals(true, data.get(0).get("sex"));
		assertEquals(data.get(1), data.get(0).get("info"));
		// The nested info object and the copy must both equal the second entry.
		assertEquals(data.get(1), data.get(2));
		assertEquals("admin123", data.get(2).get("pwd"));
	}

	@Test
	public void createKeepsOnlyGivenProperties() {
		ProxyObject plain = new ProxyObject();
		assertEquals(0, plain.fields().length);
		plain.addValue(new Header("age", "年龄", Integer.class), 3);
		ProxyObject made = plain.create();
		// One added property gives two fields on the created object.
		assertEquals(2, made.fields().length);
		assertEquals(Integer.valueOf(3), made.getValue("age"));
		assertEquals("年龄", made.getHeader("age"));
		ProxyObject copy = ProxyCreator.fromJson(made.toString());
		assertEquals("年龄", copy.getHeader("age"));
		// The JSON round trip loses the Integer type, so the value comes back as a Double.
		assertEquals(3.0, (Double) copy.getValue("age"), 0);
		assertEquals("[]", new ProxyObjectList().toJson());
	}

	@Test
	public void nullValuesAndLongClobs() throws Exception {
		ProxyObject made = ProxyCreator.fromJson("{\"a\":null,\"b\":\"x\"}");
		assertEquals("x", made.getValue("b"));
		assertNull(made.getValue("a"));
		// This Clob's reader returns at most one character per read, so reading "abc" into a
		// string must loop until the end instead of relying on a single read.
		Clob clob = new SerialClob("abc".toCharArray()) {
			private static final long serialVersionUID = 1L;
			@Override
			public Reader getCharacterStream() throws SerialException {
				return new FilterReader(super.getCharacterStream()) {
					@Override
					public int read(char[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 1));
					}
				};
			}
		};
		ProxyObject withClob = ProxyCreator.createProxy(Arrays.asList(new Header("memo", Clob.class)),
				Collections.<String, Object>singletonMap("memo", clob));
		assertEquals("abc", withClob.toMap().get("memo"));
	}
}
