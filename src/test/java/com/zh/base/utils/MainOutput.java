package com.zh.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test helper: runs a demo main with no arguments and returns what it printed, read as UTF-8.
 */
public final class MainOutput {

	public interface Main {
		void run(String[] args) throws Exception;
	}

	public static String of(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make the buffer hold every printed byte, decoded the same way below.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run(new String[0]);
		} finally {
			// System.out is restored even when main throws, so later tests print normally.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}
}
