/*
 * Holds a set of axis labels as a level-1 colour string and a level-1 list of label strings that
 * starts empty; Y_Axis refers to it.
 */
package com.brivelio.line;

import cn.galronia.json.annotation.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标轴上的标签
 */
public class Labels {
	@Json(level = 1)
	private String colour = "#000000";

	@Json(level = 1)
	private List<String> labels = new ArrayList<String>();

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}
}
