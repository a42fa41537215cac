/*
 * Describes a chart axis by a colour and a grid colour, both level-1 @Json strings; the grid
 * colour's annotation sets field to grid_colour.
 */
package com.brivelio.line;

import cn.galronia.json.annotation.Json;

/**
 * 坐标轴
 */
public class Axis {
	@Json(level = 1)
	private String colour;

	@Json(level = 1, field = "grid_colour")
	private String gridColour;

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public String getGridColour() {
		return gridColour;
	}

	public void setGridColour(String gridColour) {
		this.gridColour = gridColour;
	}
}
