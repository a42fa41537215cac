/*
 * Checks the PDF demo's HTML output, text extraction, and page-to-image rendering against the
 * two-page sample pdf/test.pdf.
 */
package com.galronia.pdf;

import static org.junit.Assert.*;

import com.zh.base.utils.MainOutput;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

import com.galronia.pdf.conf.PDFIOConfig;
import com.galronia.pdf.demo.Demo;
import com.galronia.pdf.io.PDFIO;

public class PDFIOTest {

	@Test
	public void demoPrintsHtmlOfTestPdf() throws Exception {
		// The string from running the demo's main must declare a UTF-8 charset and hold text from
		// both pages.
		String html = MainOutput.of(Demo::main);
		assertTrue(html, html.contains("charset=utf-8") && html.contains("hello PDF") && html.contains("the last page"));
	}

	@Test
	public void pdf2Text() throws Exception {
		String text = PDFIO.pdf2Text(new FileInputStream("pdf/test.pdf"));
		assertTrue(text, text.contains("Page one: hello PDF.") && text.contains("Page two: the last page."));
	}

	@Test
	public void pdf2ImageWritesOneImageAPageOfTheRange() throws Exception {
		// nanoTime gives every run its own empty folder, so the count at the end sees only this
		// test's images.
		File dir = new File("target/test-work/d2/pdf/" + System.nanoTime());
		dir.mkdirs();
		// -1: up to the last page
		PDFIOConfig all = new PDFIOConfig(1, -1);
		all.setName(dir + "/all_");
		assertTrue(PDFIO.pdf2Image(new FileInputStream("pdf/test.pdf"), all));
		// The range 2..2 renders only the second page; each image is named prefix + page number +
		// ".png", so the folder ends with three files.
		PDFIOConfig second = new PDFIOConfig(2, 2);
		second.setName(dir + "/two_");
		second.setQuality(48);
		assertTrue(PDFIO.pdf2Image(new FileInputStream("pdf/test.pdf"), second));
		assertTrue(new File(dir, "all_1.png").isFile() && new File(dir, "all_2.png").isFile());
		assertTrue(new File(dir, "two_2.png").isFile());
		assertEquals(3, dir.list().length);
		// A5 is 420pt wide: 48 dpi gives 280 pixels
		assertEquals(280, javax.imageio.ImageIO.read(new File(dir, "two_2.png")).getWidth());
	}
}
