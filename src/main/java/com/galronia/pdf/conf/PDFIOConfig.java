/*
 * Holds the settings for rendering a PDF's pages as images: a page range fixed at construction, a
 * file name prefix, the image format, the password, the BufferedImage colour type and the
 * resolution in dpi. The defaults are png, an empty password, TYPE_INT_RGB and 96 dpi.
 */
package com.galronia.pdf.conf;

import java.awt.image.BufferedImage;

/**
 * PDF 转换成图片的配置
 */
public class PDFIOConfig {
	/**
	 * 开始页(从1开始)
	 */
	private int startPage;
	/**
	 * 结束页(-1为最后一页)
	 */
	private int endPage;
	/**
	 * 图片名称前缀(可带路径),页码和图片格式接在其后
	 */
	private String name = "";
	/**
	 * 图片格式 (png jpg ...)
	 */
	private String imgageFormat = "png";
	/**
	 * pdf密码
	 */
	private String password = "";
	/**
	 * 颜色类型(BufferedImage.TYPE_*)
	 */
	private int colorType = BufferedImage.TYPE_INT_RGB;
	/**
	 * 图片质量(分辨率 dpi)
	 */
	private int quality = 96;

	/**
	 * The page range is set only here and has no setters, so changing it needs a new instance.
	 */
	public PDFIOConfig(int startPage, int endPage) {
		super();
		this.startPage = startPage;
		this.endPage = endPage;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgageFormat() {
		return imgageFormat;
	}

	public String getPassword() {
		return password;
	}

	public int getColorType() {
		return colorType;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

}
