/*
 * Checks that Demo prints a timestamp and that ServerScript compiles a named script, runs it with
 * attributes, reuses it when given no source, replaces it when given new source, and fails once it
 * is removed.
 */
package com.server.script;

import static org.junit.Assert.*;

import com.zh.base.utils.MainOutput;

import org.junit.Test;

import com.server.script.ServerScript.Attribute;

public class ServerScriptTest {

	@Test
	public void demoPrintsNow() throws Exception {
		String out = MainOutput.of(Demo::main);
		assertTrue(out, out.trim().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void runsCachesAndRecompiles() throws Exception {
		assertEquals(43, ((Number) ServerScript.run("a3", "return aa * 2 + bb;", new Attribute("aa", 21),
				new Attribute("bb", 1))).intValue());
		assertEquals(6, ((Number) ServerScript.run("a3", "return aa * 3;", new Attribute("aa", 2))).intValue());
		// With no source, the last script stored for a3 runs: 5 * 3 = 15.
		assertEquals(15, ((Number) ServerScript.run("a3", new Attribute("aa", 5))).intValue());
		ServerScript.remove("a3");
		try {
			ServerScript.run("a3");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("a3"));
		}
	}
}
