package com.galronia.word.conf;

/**
 * Holds where Word images are saved locally and how the generated HTML refers to them; docX
 * selects the converter.
 */
public class WordIOConfig {
	private String imageFilePath;
	private String htmlImagePath;
	/**
	 * Set by WordIO.toHTML(File, File, ...) from the file name, so callers of the stream overloads
	 * must set it themselves.
	 */
	private boolean docX;

	public WordIOConfig() {
		super();
	}

	/**
	 * create a WordIOConfig
	 * 
	 * @param imageFilePath
	 *            where you want save your image in local
	 * @param htmlImagePath
	 *            what is the image path in your html
	 */
	public WordIOConfig(String imageFilePath, String htmlImagePath) {
		super();
		this.imageFilePath = imageFilePath;
		this.htmlImagePath = htmlImagePath;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public String getHtmlImagePath() {
		return htmlImagePath;
	}

	public void setHtmlImagePath(String htmlImagePath) {
		this.htmlImagePath = htmlImagePath;
	}

	public boolean isDocX() {
		return docX;
	}

	public void setDocX(boolean docX) {
		this.docX = docX;
	}

}
