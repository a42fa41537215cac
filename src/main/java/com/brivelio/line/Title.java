/*
 * Holds a chart title as two level-1 @Json strings: the text, empty at first, and a style string
 * preset to centred 20px blue text.
 */
package com.brivelio.line;

import cn.galronia.json.annotation.Json;

/**
 * 标题
 */
public class Title {
	@Json(level = 1)
	private String text = "";

	@Json(level = 1)
	private String style = "{font-size: 20px; color:#0000ff; text-align: center;}";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
