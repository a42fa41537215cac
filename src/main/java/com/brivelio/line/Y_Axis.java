/*
 * Extends Axis for the y axis. It redeclares colour and gridColour with its own defaults and
 * overrides their accessors. It adds labels, an offset flag and an integer scale running from 0 to
 * 100 in 10 steps.
 */
package com.brivelio.line;

import cn.galronia.json.annotation.Json;

/**
 * y轴
 */
public class Y_Axis extends Axis {
	/**
	 * These fields hide the private ones of the same name in Axis. Because the accessors are
	 * overridden, calls made through an Axis reference reach these copies, not the parent's.
	 */
	@Json(level = 1)
	private String colour = "#c6d9fd";

	@Json(level = 1, field = "grid_colour")
	private String gridColour = "#dddddd";

	/**
	 * labels has no default and starts as null.
	 */
	@Json(level = 1, type = Labels.class)
	private Labels labels;

	@Json(level = 1)
	private boolean offset = false;

	/**
	 * 刻度范围与步长
	 */
	@Json(level = 1)
	private int min = 0;

	@Json(level = 1)
	private int max = 100;

	@Json(level = 1)
	private int steps = 10;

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

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
