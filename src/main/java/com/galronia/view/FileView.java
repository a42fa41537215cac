package com.galronia.view;

import com.galronia.excel.io.ExcelIO;
import com.galronia.pdf.conf.PDFIOConfig;
import com.galronia.pdf.io.PDFIO;
import com.galronia.ppt.io.PPTIO;
import com.galronia.word.conf.WordIOConfig;
import com.galronia.word.io.WordIO;
import com.zh.base.utils.PropertiesUtil;
import com.zh.base.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 根据内容生产文件预览文档,方便客户端使用HTML或Image来浏览内容
 */
public class FileView {
	public static final String[] CAN_VIEW_FILE_TYPE = new String[] { ".pdf",
			".doc", ".ppt", ".docx", ".xls", ".html", ".txt", ".png", ".jpg",
			".bmp", ".jpeg", ".xlsx", ".pptx" };

	public static void main(String[] args) throws Exception {
		File f = new File("医疗器械注册证补办.doc");
		createView(f, new File("test"), "test");
	}

	/**
	 * 生成预览(文件源文件,文件预览路径,文件请求路径)
	 * 
	 * @throws Exception
	 */
	public static void createView(File sourceFile, File viewPath, String getFilePath)
			throws Exception {
		// The suffix includes the dot, e.g. "Report.DOC" gives ".DOC", lowered to ".doc" before
		// lookup; a name without a dot is taken whole and so matches no type.
		String type = sourceFile.getName().substring(
				Math.max(0, sourceFile.getName().lastIndexOf(".")));
		type = type.toLowerCase();
		// ".html", ".txt" and image types pass the check but produce no preview.
		if (StringUtil.containObjInArr(CAN_VIEW_FILE_TYPE, type)) {
			if (!viewPath.exists()) {
				viewPath.mkdirs();
			}
			if (type.equals(".pdf")) {
				InputStream fileInputStream = new FileInputStream(sourceFile);
				PDFIOConfig pdfConfig = new PDFIOConfig(1, -1);
				// Page images are named with the "_" prefix inside viewPath.
				pdfConfig.setName(viewPath.getPath() + File.separator + "_");
				PDFIO.pdf2Image(fileInputStream, pdfConfig);
			} else if (type.equals(".doc") || type.equals(".docx")) {
				String vp = viewPath.getPath();
				String uploadRoot = PropertiesUtil.getProperty("path", "", "upload")
						.toLowerCase();
				// The request path is the part of the view path after the configured upload root,
				// found whatever the case, e.g. "D:/up/a/b" with root "d:/up" gives "/a/b" plus the
				// img folder.
				String webIMGPath = getFilePath + "?path="
						+ vp.substring(vp.toLowerCase().indexOf(new File(uploadRoot).getPath()) + uploadRoot.length())
						+ File.separator + "img" + File.separator;
				// Images must be written before the HTML that links them, so the folder is created
				// first.
				File imgPath = new File(vp + File.separator + "img");
				imgPath.mkdirs();
				WordIOConfig wordIOConfig = new WordIOConfig(
						imgPath.getPath() + File.separator, webIMGPath);
				WordIO.toHTML(sourceFile, new File(vp + File.separator
						+ "_view.html"), wordIOConfig);
			} else if (type.equals(".xls") || type.equals(".xlsx")) {
				ExcelIO.toHTML(sourceFile.getPath(), viewPath.getPath()
						+ File.separator + "_view.html");
			} else if (type.equals(".ppt")) {
				PPTIO.doPPTtoImage(sourceFile, viewPath.getPath(), "_", "png");
			} else if (type.equals(".pptx")) {
				PPTIO.doPPTtoImage2007(sourceFile, viewPath.getPath(), "_",
						"png");
			}
		}
	}
}
