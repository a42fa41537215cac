/*
 * Reads string settings from classpath properties files. Each file is loaded as UTF-8 into
 * ConfigFactory on first use and read from there on later calls.
 */
package com.zh.base.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.config.factory.ConfigFactory;

/**
 * 读取classpath下的 name.properties, 每个文件只加载一次, 存入 ConfigFactory
 */
public class PropertiesUtil {

	/** 两参数形式读取的默认文件: config.properties */
	public static final String DEFAULT_NAME = "config";

	public static String getProperty(String key, String def) {
		return getProperty(key, def, DEFAULT_NAME);
	}

	public static String getProperty(String key, String def, String name) {
		Properties properties = load(name);
		// A missing file and a missing key both yield def.
		return properties == null ? def : properties.getProperty(key, def);
	}

	/**
	 * synchronized so that concurrent first requests for the same file load it only once. A
	 * missing or unreadable file stores nothing, so it is retried on every call.
	 */
	private static synchronized Properties load(String name) {
		Properties properties = ConfigFactory.get(name);
		if (properties != null)
			return properties;
		try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(name + ".properties")) {
			if (in == null)
				return null;
			// The file is read through a UTF-8 reader, so non-ASCII values load as written rather
			// than as ISO-8859-1, the encoding Properties.load uses for a raw stream.
			ConfigFactory.setFromReader(name, new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
		return ConfigFactory.get(name);
	}
}
