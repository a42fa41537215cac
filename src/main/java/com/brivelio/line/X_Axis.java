/*
 * Holds the x-axis settings for the chart. It keeps its own colour and grid colour fields that
 * replace the inherited accessors, so they are what the encoder sees. All four fields are level 1.
 */
package com.brivelio.line;

import cn.galronia.json.annotation.Json;

/**
 * x轴
 */
public class X_Axis extends Axis {
	@Json(level = 1)
	private String colour = "#c6d9fd";
	
	/**
	 * The grid colour is written under a snake-case key, not under the field name.
	 */
	@Json(level = 1, field = "grid_colour")
	private String gridColour = "#dddddd";
	
	/**
	 * The labels start as null until they are set.
	 */
	@Json(level = 1, type = Labels.class)
	private Labels labels;
	
	@Json(level = 1)
	private boolean offset = false;

	@Override
	public String getColour() {
		return colour;
	}

	@Override
	public void setColour(String colour) {
		this.colour = colour;
	}

	@Override
	public String getGridColour() {
		return gridColour;
	}

	@Override
	public void setGridColour(String gridColour) {
		this.gridColour = gridColour;
	}

	public Labels getLabels() {
		return labels;
	}

	public void setLabels(Labels labels) {
		this.labels = labels;
	}

	public boolean isOffset() {
		return offset;
	}

	public void setOffset(boolean offset) {
		this.offset = offset;
	}
}
