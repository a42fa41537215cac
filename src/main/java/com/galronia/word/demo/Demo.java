/*
 * Makes a copy of a .docx file, which is a zip archive, under the same name with ".new.docx"
 * appended, copying it entry by entry. The ZipInputStream walks the entries in stored order and
 * gives their names. The ZipFile reads each entry's bytes, so the copy keeps every name and the
 * order.
 */
package com.galronia.word.demo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.util.IOUtils;

public class Demo {
	/**
	 * 初始化程序入口
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			readZipFile("检验报告结果推送接口.docx");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取压缩文件
	 * 
	 * @param file
	 *            文件名称
	 * @throws Exception
	 */
	public static void readZipFile(String file) throws Exception {
		try (ZipFile zf = new ZipFile(file);
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				ZipInputStream zin = new ZipInputStream(in);
				ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file + ".new.docx"))) {
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				zipOutputStream.putNextEntry(new ZipEntry(ze.getName()));
				try (InputStream entryIn = zf.getInputStream(ze)) {
					IOUtils.copy(entryIn, zipOutputStream);
				}
			}
			// Closing the last entry and then the output finishes the archive by writing its
			// central directory. Without this the copy is not a readable zip.
			zipOutputStream.closeEntry();
			zipOutputStream.close();
			zin.closeEntry();
		}
	}
}
