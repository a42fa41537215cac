package com.config.factory;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds loaded property sets keyed by name. A later load under the same name replaces the earlier
 * one.
 */
public class ConfigFactory
{
	private static final Map< String, Properties > PROPERTIES = new HashMap< String, Properties >();

	public static void setFromFile(File file) throws Exception
	{
		String name = file.getName();
		// The key is the bare file name, so files with the same name in different directories
		// overwrite each other.
		try (Reader reader = new FileReader(file))
		{
			setFromReader(name, reader);
		}
	}

	public static void setFromReader(String name, Reader reader) throws Exception
	{
		Properties properties = new Properties();
		properties.load(reader);
		synchronized (PROPERTIES)
		{
			PROPERTIES.put(name, properties);
		}
	}

	public static Properties get(String name)
	{
		synchronized (PROPERTIES)
		{
			// Returns null for a name never loaded.
			return PROPERTIES.get(name);
		}
	}
}
