/*
 * Runs shell commands through RunSystemApp and checks the ProcessInfo it returns (exit status,
 * standard output and standard error) and the CallBack events, then reads memory and CPU maps from
 * SysInfo.
 */
package com.quavavex.run;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;
import org.junit.Test;

public class RunTest {

	@Test
	public void runCommandGivesStatusOutputErrorAndCallBack() {
		StringBuilder heard = new StringBuilder();
		RunSystemApp.CallBack callBack = new RunSystemApp.CallBack() {
			public void info(String line) { heard.append("info:" + line + ";"); }
			public void error(String line) { heard.append("error:" + line + ";"); }
			public void over(String status) { heard.append("over:" + status); }
		};
		// The File argument is the working directory, as the pwd output compared below shows.
		RunSystemApp.ProcessInfo info = RunSystemApp.runCommand(new String[] { RunSystemApp.cmdExec,
				RunSystemApp.cmdComand, "pwd; echo oops >&2; exit 3" }, null, new File("target"), "UTF-8", callBack);
		assertEquals(3, info.getStatus());
		assertEquals(new File("target").getAbsolutePath() + "\n", info.getExecMsg());
		assertEquals("oops\n", info.getErrorMsg());
		// Output and error lines may reach the callback in either order; over comes last, carrying
		// the status.
		assertTrue(heard.toString(), heard.toString().matches("(info:.*;error:oops;|error:oops;info:.*;)over:3"));

		info = RunSystemApp.runCommand("ls -d pom.xml", "UTF-8", null);
		assertEquals(0, info.getStatus());
		assertEquals("pom.xml\n", info.getExecMsg());
		File dir = new File("target/dé");
		// Deleting first lets isDirectory prove that this mkdir made the directory.
		dir.delete();
		RunSystemApp.runCommand("mkdir " + dir, "ISO-8859-1", null);
		assertTrue(dir.isDirectory());
		info = RunSystemApp.runCommand("no-such-program-here", "UTF-8", null);
		// A program that cannot be found still gives status 0, with its name in the error text.
		assertEquals(0, info.getStatus());
		assertTrue(info.getErrorMsg().contains("no-such-program-here"));
	}

	@Test
	public void sysInfoReadsThroughSigar() throws Exception {
		Map<String, Object> mem = SysInfo.outMemInfo();
		assertTrue((Long) mem.get("total") > 0);
		assertTrue(mem.containsKey("swap_otal"));
		Map<String, Object> cpu = SysInfo.outCpuInfo();
		int size = (Integer) cpu.get("size");
		assertTrue(size > 0);
		// The map holds size plus one entry per CPU.
		assertEquals(size + 1, cpu.size());
		assertTrue(((Map<?, ?>) cpu.get("cpu0")).containsKey("cpuIdle"));
		SysInfo.outDiskInfo();
		SysInfo.outWhoInfo();
	}
}
