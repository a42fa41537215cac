/*
 * Static helpers for walking a directory through a CallBack, reading a whole file as UTF-8,
 * writing text in a chosen charset, and saving or loading one object with Java serialization. The
 * writers first create missing parent directories, and the I/O methods pass their exceptions to
 * the caller.
 */
package com.file.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件工具: 遍历目录, 读写文本, 对象序列化到文件
 */
public class FileUtil {

	/**
	 * 遍历目录: 每个文件调用 isFile, 每个子目录调用 isDir; recursive 为 true 时进入子目录
	 */
	public static void readFile(String path, boolean recursive, CallBack callBack) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be listed. A plain
		// file is then reported once; a missing path is ignored.
		if (files == null) {
			if (dir.isFile())
				callBack.isFile(dir);
			return;
		}
		// Each entry gets its own try, so an error from a callback or a nested walk goes to
		// readError and the loop moves on to the next entry.
		for (File file : files) {
			try {
				if (file.isDirectory()) {
					callBack.isDir(file);
					if (recursive)
						readFile(file.getPath(), true, callBack);
				} else {
					callBack.isFile(file);
				}
			} catch (Throwable e) {
				callBack.readError(file, e);
			}
		}
	}

	/** 以UTF-8读取整个文件 */
	public static String readFile2String(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void writeString2File(String text, String path, String charset) throws Exception {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// A null or empty charset means UTF-8; an unknown charset name makes Charset.forName
		// throw. An existing file is overwritten.
		Files.write(file.toPath(), text.getBytes(charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset)));
	}

	/** Java序列化写入文件 */
	public static void writhObj2File(Object obj, String path) throws Exception {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// The stream is closed even if writeObject throws.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		}
	}

	/** 从文件反序列化对象 */
	public static Object reateFile2Obj(String path) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		}
	}
}
