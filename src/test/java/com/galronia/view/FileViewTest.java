/*
 * Checks FileView.createView, which turns a source file into a preview folder, for each kind of
 * input. Word files become _view.html with their pictures extracted under img. PDFs and slide
 * decks become PNG pages, and spreadsheets become HTML. An empty zip and a path that does not
 * exist produce no folder. The third argument is a URL prefix, and the HTML links each picture as
 * prefix?path=<view folder>/img/<picture>.
 */
package com.galronia.view;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.galronia.ppt.PPTIOTest;

public class FileViewTest {

	/**
	 * Reads the whole file, decoded as UTF-8.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** as main does, in a view folder named with capitals */
	@Test
	public void docPreviewLinksItsPictures() throws Exception {
		// A capitalised folder name: the expected link repeats the path exactly as given, so its
		// case must be kept.
		String view = "target/test-work/d2/View/" + System.nanoTime();
		FileView.createView(new File("医疗器械注册证补办.doc"), new File(view), "test");
		String html = read(new File(view, "_view.html"));
		assertTrue(html, html.contains("补办原因") && html.contains("src=\"test?path=" + view + "/img/0.png\""));
		assertTrue(new File(view, "img/0.png").isFile());
	}

	@Test
	public void previewsByType() throws Exception {
		File dir = new File("target/test-work/d2/view/" + System.nanoTime());
		dir.mkdirs();
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("goods").createRow(0).createCell(0).setCellValue("cell text");
		File xls = new File(dir, "a.xls");
		FileOutputStream out = new FileOutputStream(xls);
		wb.write(out);
		out.close();
		XSSFWorkbook xwb = new XSSFWorkbook();
		xwb.createSheet("goods").createRow(0).createCell(0).setCellValue("xlsx text");
		File xlsx = new File(dir, "b.xlsx");
		out = new FileOutputStream(xlsx);
		xwb.write(out);
		out.close();
		File zip = new File(dir, "a.zip");
		// An empty zip and a missing "notes" file are the inputs expected to create nothing.
		zip.createNewFile();
		File[] sources = { new File("pdf/test.pdf"), new File("检验报告结果推送接口.docx"), xls, xlsx,
				PPTIOTest.makePPT(dir), PPTIOTest.makePPTX(dir), zip, new File(dir, "notes") };
		for (File source : sources)
			FileView.createView(source, new File(dir, "v" + source.getName()), "get");
		// PDF pages are named _N.png, while slide images below are named __N.png.
		assertTrue(new File(dir, "vtest.pdf/_1.png").isFile() && new File(dir, "vtest.pdf/_2.png").isFile());
		File docx = new File(dir, "v检验报告结果推送接口.docx");
		// A .docx picture keeps its path inside the package, word/media/image1.png, under img.
		assertTrue(read(new File(docx, "_view.html")).contains("/img/word/media/image1.png\""));
		assertTrue(new File(docx, "img/word/media/image1.png").isFile());
		assertTrue(read(new File(dir, "va.xls/_view.html")).contains("cell text"));
		assertTrue(read(new File(dir, "vb.xlsx/_view.html")).contains("xlsx text"));
		assertTrue(new File(dir, "vshow.ppt/__2.png").isFile() && new File(dir, "vshow.pptx/__2.png").isFile());
		assertFalse(new File(dir, "va.zip").exists() || new File(dir, "vnotes").exists());
	}
}
