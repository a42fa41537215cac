/*
 * Each method parses a PDF from a stream and converts the result: to image files in pdf2Image, or
 * to HTML or plain text. All three close the caller's stream and the parsed document in finally,
 * even on failure, so the stream cannot be reused afterwards.
 */
package com.galronia.pdf.io;

import com.galronia.pdf.conf.PDFIOConfig;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFImageWriter;
import org.apache.pdfbox.util.PDFText2HTML;
import org.apache.pdfbox.util.PDFTextStripper;

/**
 * PDFIO
 */
public class PDFIO {
	
	/**
	 * PDF 转换成图片
	 * @param in pdf输入流
	 * @param config pdf指定的配置
	 * @return 是否成功
	 * @throws IOException
	 */
	public static boolean pdf2Image(InputStream in,PDFIOConfig config) throws IOException {
		PDDocument doc = null;
		try {
			//转换成器
			PDFParser p = new PDFParser(in);
			p.parse();
			doc = p.getPDDocument();
			PDFImageWriter imageWriter = new PDFImageWriter();
			// An end page of -1 means "to the last page": it is replaced by the number of entries
			// in the document's page map, e.g. 12 for a twelve-page file.
			int endPage = config.getEndPage();
			if(endPage == -1)	
				endPage = doc.getPageMap().keySet().size();
	        return imageWriter.writeImage(doc, 
	        							  config.getImgageFormat(), 
	        							  config.getPassword(), 
	        							  config.getStartPage(), 
	        							  endPage, 
	        							  config.getName(), 
	        							  config.getColorType(), 
	        							  config.getQuality());
		} finally {
			in.close();
			if (doc != null)
				doc.close();
		}
	}
	
	/**
	 * pdf转换成html文本
	 * @param in pdf输入流
	 * @return html文本
	 * @throws Exception
	 */
	public static String pdf2HTML(InputStream in) throws Exception {
		PDDocument doc = null;
		try {
			//转换成器
			PDFParser p = new PDFParser(in);
			p.parse();
			doc = p.getPDDocument();
	        // Builds HTML from the extracted text, with "utf-8" passed as the output encoding.
	        return new PDFText2HTML("utf-8").getText(doc);
		} finally {
			in.close();
			if (doc != null)
				doc.close();
		}
	}
	
	/**
	 * pdf转换成txt文本
	 * @param in pdf输入流
	 * @return 文本内容
	 * @throws Exception
	 */
	public static String pdf2Text(InputStream in) throws Exception {
		PDDocument doc = null;
		try {
			//转换成器
			PDFParser p = new PDFParser(in);
			p.parse();
			doc = p.getPDDocument();
	        return new PDFTextStripper().getText(doc);
		} finally {
			in.close();
			if (doc != null)
				doc.close();
		}
	}
}
