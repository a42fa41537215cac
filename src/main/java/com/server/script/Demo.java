/*
 * Loads js/server.js as the shared global script, then runs a one-line script under id "test" with
 * aa set to 100 and prints the result.
 */
package com.server.script;

import java.io.File;
import java.io.FileReader;

public class Demo {
	public static void main(String[] args) throws Exception {
		ServerScript.initialize(true, new FileReader(new File("js/server.js")));
		StringBuilder builder = new StringBuilder();
		builder.append("return Now();");
		Object res = ServerScript.run("test", builder.toString(),
				new ServerScript.Attribute("aa", 100));
		System.out.println(res);
	}
}
