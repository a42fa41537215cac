/*
 * Describes one chart line as level-1 @Json fields that start with set values: type line, a
 * colour, empty text, width 2, dot size 3 and no data points. dotSize's annotation sets field to
 * dot-size.
 */
package com.brivelio.line;

import cn.galronia.json.annotation.Json;

/**
 * 图表中的一条线
 */
public class Element {
	@Json(level = 1)
	private String type = "line";

	@Json(level = 1)
	private String colour = "#736AFF";

	@Json(level = 1)
	private String text = "";

	@Json(level = 1)
	private int width = 2;

	@Json(level = 1, field = "dot-size")
	private int dotSize = 3;

	@Json(level = 1)
	private Integer[] values = new Integer[0];

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getDotSize() {
		return dotSize;
	}

	public void setDotSize(int dotSize) {
		this.dotSize = dotSize;
	}

	public Integer[] getValues() {
		return values;
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through;
	 * values starts as an empty array rather than null.
	 */
	public void setValues(Integer[] values) {
		this.values = values;
	}
}
