/*
 * Exercises ConfigFactory, which holds Properties sets under a name, and PropertiesUtil, which
 * reads through it. The first test shows that a set loaded from a file is stored under the file's
 * name, and that a later reader under the same name replaces the whole set rather than merging
 * into it. The second test shows that PropertiesUtil returns the given default for an absent key
 * or an absent set name.
 */
package com.config.factory;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.zh.base.utils.PropertiesUtil;

public class ConfigFactoryTest {

	@Test
	public void loadsFilesAndReaders() throws Exception {
		File file = new File("target/test-work/config/a3app.properties");
		// Files.write does not create parent directories, so they are made first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "url=jdbc:h2:mem:a\nuser=sa\n".getBytes(StandardCharsets.UTF_8));
		ConfigFactory.setFromFile(file);
		assertEquals("sa", ConfigFactory.get("a3app.properties").getProperty("user"));
		ConfigFactory.setFromReader("a3app.properties", new StringReader("user=root"));
		assertEquals("root", ConfigFactory.get("a3app.properties").getProperty("user"));
		// url was in the file but not in the reader text, so its absence shows the set was
		// replaced, not merged.
		assertNull(ConfigFactory.get("a3app.properties").getProperty("url"));
		assertNull(ConfigFactory.get("a3never"));
	}

	@Test
	public void propertiesUtilReadsThroughFactory() throws Exception {
		assertEquals("target/test-work/lucene/index/", PropertiesUtil.getProperty("INDEX_PATH", "x"));
		assertNotNull(ConfigFactory.get("config"));
		assertEquals("def", PropertiesUtil.getProperty("A3_NO_SUCH_KEY", "def"));
		// The third argument names the set to read; an unknown name yields the default even for a
		// key that exists elsewhere.
		assertEquals("def", PropertiesUtil.getProperty("INDEX_PATH", "def", "a3_no_such_file"));
		ConfigFactory.setFromReader("a3loaded", new StringReader("k=v"));
		assertEquals("v", PropertiesUtil.getProperty("k", "def", "a3loaded"));
	}
}
