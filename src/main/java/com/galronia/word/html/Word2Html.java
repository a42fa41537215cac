/*
 * Converts Word documents to HTML. A .doc file goes through POI's HWPF WordToHtmlConverter, and a
 * .docx file goes through the XWPF XHTMLConverter. Both methods read the whole document from the
 * input stream and save embedded images as files under a local directory. The HTML refers to those
 * images through a separate path prefix and is then written to the output stream.
 */
package com.galronia.word.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.xwpf.converter.core.BasicURIResolver;
import org.apache.poi.xwpf.converter.core.FileImageExtractor;
import org.apache.poi.xwpf.converter.xhtml.XHTMLConverter;
import org.apache.poi.xwpf.converter.xhtml.XHTMLOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Word 转换成 HTML, 图片保存在本地图片目录, HTML中以图片路径引用
 */
public class Word2Html {

	/**
	 * .doc 转换成 html
	 * 
	 * @param in
	 *            doc输入流
	 * @param output
	 *            html输出流
	 * @param imageFilePath
	 *            图片保存的本地目录
	 * @param htmlImagePath
	 *            html中图片的路径
	 */
	public static void convert2Html(InputStream in, OutputStream output, final String imageFilePath,
			final String htmlImagePath) throws Exception {
		// The finally block closes both streams whether conversion succeeds or throws, so the
		// caller must not use in or output afterwards.
		try {
			HWPFDocument wordDocument = new HWPFDocument(in);
			WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			// 每张图片写入图片目录, 返回html中的引用路径
			wordToHtmlConverter.setPicturesManager(new PicturesManager() {
				public String savePicture(byte[] content, PictureType pictureType, String suggestedName,
						float widthInches, float heightInches) {
					// Each picture is written straight into imageFilePath under the converter's
					// suggested name, and mkdirs creates that directory if it is missing.
					File img = new File(imageFilePath, suggestedName);
					img.getParentFile().mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(img);
						out.write(content);
						out.close();
					} catch (IOException e) {
						// savePicture as declared here throws no checked exceptions, so a write
						// failure is rethrown unchecked and aborts the whole conversion.
						throw new RuntimeException(e);
					}
					// This is plain concatenation, so htmlImagePath needs its own trailing
					// separator: "img/" plus "p1.png" gives img/p1.png, but "img" gives imgp1.png.
					return htmlImagePath + suggestedName;
				}
			});
			wordToHtmlConverter.processDocument(wordDocument);
			// The DOM built by the converter is serialized with the html output method, UTF-8
			// encoding and indentation, directly to the caller's stream.
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.setOutputProperty(OutputKeys.METHOD, "html");
			serializer.transform(new DOMSource(wordToHtmlConverter.getDocument()), new StreamResult(output));
		} finally {
			in.close();
			output.close();
		}
	}

	/**
	 * .docx 转换成 html
	 * 
	 * @param in
	 *            docx输入流
	 * @param output
	 *            html输出流
	 * @param imageFilePath
	 *            图片保存的本地目录
	 * @param htmlImagePath
	 *            html中图片的路径
	 */
	public static void convertX2Html(InputStream in, OutputStream output, String imageFilePath, String htmlImagePath)
			throws Exception {
		// As in convert2Html, both streams are closed in finally on success or failure.
		try {
			XWPFDocument document = new XWPFDocument(in);
			XHTMLOptions options = XHTMLOptions.create();
			// 图片以文档内的名称(如 word/media/image1.png)保存在图片目录下
			options.setExtractor(new FileImageExtractor(new File(imageFilePath)));
			// Image references in the XHTML are resolved against htmlImagePath, while the
			// extracted files themselves go under imageFilePath.
			options.URIResolver(new BasicURIResolver(htmlImagePath));
			XHTMLConverter.getInstance().convert(document, output, options);
		} finally {
			in.close();
			output.close();
		}
	}
}
