/*
 * Packs files and directories into one zip archive. zip opens the output through a CRC32-checked
 * stream, hands each path to compress, then closes the stream. compress walks a path with
 * FileUtil.readFile and makes an entry through compressFile for every file and directory that the
 * callback reports. Entry names are paths relative to the parent of the given path, so a zipped
 * folder keeps its own name as the top level.
 */
package com.galronia.word.io;

import com.file.util.CallBack;
import com.file.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.util.IOUtils;

/**
 * 压缩打包工具类
 */

public class MbillZipUtil {
	public final static String ZIP_FILE_SUFFIX = ".zip";

	public static void main(String[] args) {
		MbillZipUtil.zip("aa.rar", "src");
	}

	/**
	 * 压缩
	 * 
	 * @param zip
	 *            压缩后文件地址
	 * @param files
	 *            文件
	 */
	public static final void zip(String zip, final String... files) {
		try {
			FileOutputStream outputStream = new FileOutputStream(zip);
			CheckedOutputStream cos = new CheckedOutputStream(outputStream,
					new CRC32());
			ZipOutputStream out = new ZipOutputStream(cos);

			for (String file : files) {
				MbillZipUtil.compress(out, new File(file));
			}
			IOUtils.closeQuietly(out);
		} catch (Exception e) {
			throw new RuntimeException("[压缩文件]-压缩文件异常, ZIP[" + zip
					+ "], Files[" + files + "]！", e);
		}
	}

	/**
	 * 压缩目录
	 * 
	 * @param out
	 *            压缩输出
	 * @param dir
	 *            文件目录
	 */
	public static final void compress(final ZipOutputStream out,
			final File dir) {
		final String absolutePath = dir.getAbsolutePath();
		// This is everything up to and including the last separator, e.g. "/home/u/src" gives
		// "/home/u/". The callbacks strip it, so "/home/u/src/a/b.txt" becomes the entry
		// "src/a/b.txt".
		final String parentPath = absolutePath.substring(0, absolutePath
				.lastIndexOf(File.separator))
				+ File.separator;
		System.out.println(parentPath + File.separator);
		try {
			// A path that does not exist adds nothing and raises no error.
			if (!dir.exists()) {
				return;
			}
			FileUtil.readFile(dir.getPath(), true, new CallBack() {

				@Override
				public void readError(File file, Throwable e) {

				}

				@Override
				public void isFile(File f) {
					// The relative path names the entry; the file itself is read where it lies.
					String p = f.getAbsolutePath().replace(parentPath, "");
					compressFile(out, f, p);
				}

				@Override
				public void isDir(File dir) {
					String p = dir.getAbsolutePath().replace(parentPath, "");
					compressFile(out, dir, p);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException("[压缩文件]-压缩目录异常, ZIP[" + out + "], DIR["
					+ dir + "]！", e);
		}
	}

	public static final void compressFile(ZipOutputStream out, File file, String name) {
		System.out.println(file.getPath());
		if (!file.exists()) {
			return;
		}
		try {
			ZipEntry entry;
			if (file.isDirectory()) {
				// A trailing slash marks a directory entry, and the entry carries no data.
				entry = new ZipEntry(name + "/");
				out.putNextEntry(entry);
			} else {
				entry = new ZipEntry(name);
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(file));
				// The entry must be opened before the copy, because ZipOutputStream writes data
				// into the current entry.
				out.putNextEntry(entry);
				IOUtils.copy(bis, out);
				IOUtils.closeQuietly(bis);
			}
		} catch (Exception e) {
			throw new RuntimeException("[压缩文件]-压缩目录异常, ZIP[" + out + "], File["
					+ file + "]！", e);
		}
	}
}
