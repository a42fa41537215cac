/*
 * A line chart bean that is read from JSON and written back as JSON, using the Json marks on its
 * fields. Every field is marked level 1. The title, element list, axes, background colour and link
 * list are built with default values, so a new chart is never empty. The decoder builds an
 * instance from text, and toString calls the encoder on the current field values.
 */
package com.brivelio.line;

import cn.galronia.json.JsonDecoder;
import cn.galronia.json.JsonEncoder;
import cn.galronia.json.annotation.Json;

import com.file.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成一个line图表支持的javaBean
 */
public class ChartLine {
	/**
	 * title
	 */
	@Json(level = 1, type = Title.class)
	private Title title = new Title();
	/**
	 * elements
	 */
	@Json(level = 1, type = Element.class)
	private List<Element> elements = new ArrayList<Element>();
	/**
	 * The type attribute names the axis class, which the encoder cannot infer on its own.
	 */
	@Json(level = 1, type = X_Axis.class)
	private X_Axis x_axis = new X_Axis();
	@Json(level = 1, type = Y_Axis.class)
	private Y_Axis y_axis = new Y_Axis();
	@Json(level = 1)
	private String bg_colour = "#ffffff";
	
	@Json(level = 1)
	private List<String> links = new ArrayList<String>();
	
	/**
	 * The constructor puts one link into the list, so a new chart always has a link.
	 */
	public ChartLine() {
		links.add("http://www.baidu.com");
	}
	
	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}

	public X_Axis getX_axis() {
		return x_axis;
	}

	public void setX_axis(X_Axis xAxis) {
		x_axis = xAxis;
	}

	public Y_Axis getY_axis() {
		return y_axis;
	}

	public void setY_axis(Y_Axis yAxis) {
		y_axis = yAxis;
	}

	public String getBg_colour() {
		return bg_colour;
	}

	public void setBg_colour(String bgColour) {
		bg_colour = bgColour;
	}

	@Override
	public String toString() {
		// The encoder is looked up by the run-time class, so a subclass is encoded with its own
		// fields.
		return JsonEncoder.getInstance(getClass()).encode(this);
	}
	
	public static ChartLine readByJson(String jsonStr) throws Exception {
		// Throws on input it cannot decode.
		return JsonDecoder.getInstance(ChartLine.class).decode(jsonStr);
	}
	
	/**
	 * Decodes a chart from a file, then replaces the twelve values of the first two elements and
	 * prints the result.
	 */
	public static void main(String[] args) {
		ChartLine chartLine = new ChartLine();
		String json = "";
		// If decoding fails, the default chart is printed. If the file holds fewer than two
		// elements, get(1) throws after element 0 has already changed, and that partly changed
		// chart is printed.
		try {
			json = FileUtil.readFile2String("line2.data");
			chartLine = ChartLine.readByJson(json);
			chartLine.getElements().get(0).setValues(new Integer[]{500,680,250,440,200,350,290,250,300,250,180,320});
			chartLine.getElements().get(1).setValues(new Integer[]{200,280,150,140,100,150,190,100,80,150,90,70});
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(chartLine.toString());
	}

	public List<String> getLinks() {
		return links;
	}

	public void setLinks(List<String> links) {
		this.links = links;
	}
}
