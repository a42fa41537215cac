/*
 * Parses pdf/test.pdf and prints its text converted to HTML.
 */
package com.galronia.pdf.demo;

import com.galronia.pdf.conf.PDFIOConfig;
import com.galronia.pdf.io.PDFIO;

import java.io.FileInputStream;

public class Demo {

	public static void main(String[] args) throws Exception {
		PDFIOConfig config = new PDFIOConfig(1,1);
		config.setName("pdf/img/"+config.getName());
		config.setQuality(128);
		System.out.println(PDFIO.pdf2HTML(new FileInputStream("pdf/test.pdf")));
	}
}
