/*
 * Converts Word documents to HTML through Word2Html and extracts their plain text with POI's
 * WordExtractor. Every toHTML overload ends at the stream version. That version picks the .docx or
 * .doc converter from the config's docX flag and passes on the local image folder and the image
 * path used in the HTML.
 */
package com.galronia.word.io;

import com.galronia.word.conf.WordIOConfig;
import com.galronia.word.html.Word2Html;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * 继承POI中HWPF的读写类，集合其他I/O优化方法
 */
public class WordIO {
	public static void toHTML(InputStream in, OutputStream output, WordIOConfig config) throws Exception {
		if (config.isDocX()) {
			Word2Html.convertX2Html(in, output, config.getImageFilePath(), config.getHtmlImagePath());
		} else {
			Word2Html.convert2Html(in, output, config.getImageFilePath(), config.getHtmlImagePath());
		}
	}

	public static void toHTML(String in, String file, WordIOConfig config) throws Exception, ParserConfigurationException {
		toHTML(new File(in), new File(file), config);
	}

	public static void toHTML(File in, File file, WordIOConfig config) throws Exception, ParserConfigurationException {
		// Only the File overloads set the flag, from the name's suffix: "a.docx" and "A.DOCX" give
		// true, while "a.Docx" gives false. The stream overloads use whatever value the config
		// already holds.
		config.setDocX(in.getName().endsWith("docx") || in.getName().endsWith("DOCX"));
		toHTML(new FileInputStream(in), new FileOutputStream(file), config);
	}

	public static void toHTML(InputStream in, File file, WordIOConfig config) throws Exception, ParserConfigurationException {
		toHTML(in, new FileOutputStream(file), config);
	}

	public static String toText(InputStream in) throws IOException {
		return newExtractor(in).getText();
	}

	private static WordExtractor newExtractor(InputStream in) throws IOException {
		return new WordExtractor(in);
	}

}
