/*
 * Runs ChartLine's main through MainOutput, which captures the printed text, then parses that text
 * as JSON with Gson and checks the title, two series, axis settings and links. Gson reads every
 * JSON number as a Double, so the numeric expectations are written as 4.0, 680.0 and 700.0.
 */
package com.brivelio.line;

import static org.junit.Assert.*;

import com.zh.base.utils.MainOutput;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.google.gson.Gson;

public class ChartLineTest {

	@Test
	@SuppressWarnings("unchecked")
	public void mainPrintsChartFromDataFile() throws Exception {
		String out = MainOutput.of(ChartLine::main);
		// trim drops surrounding whitespace, such as the line break after the printed JSON, before
		// Gson parses it.
		Map<String, Object> chart = new Gson().fromJson(out.trim(), Map.class);
		assertEquals("2026年月访问量", ((Map<String, Object>) chart.get("title")).get("text"));
		List<Map<String, Object>> elements = (List<Map<String, Object>>) chart.get("elements");
		assertEquals(2, elements.size());
		assertEquals("注册量", elements.get(1).get("text"));
		assertEquals(4.0, elements.get(0).get("dot-size"));
		assertEquals(680.0, ((List<Object>) elements.get(0).get("values")).get(1));
		// values lists are indexed from zero, so index 11 lines up with the twelfth x-axis label
		// checked below.
		assertEquals(70.0, ((List<Object>) elements.get(1).get("values")).get(11));
		Map<String, Object> x = (Map<String, Object>) chart.get("x_axis");
		assertEquals(true, x.get("offset"));
		assertEquals("12月", ((List<Object>) ((Map<String, Object>) x.get("labels")).get("labels")).get(11));
		Map<String, Object> y = (Map<String, Object>) chart.get("y_axis");
		assertEquals("#eeeeee", y.get("grid_colour"));
		assertEquals(700.0, y.get("max"));
		// The y label at index 7 reads "700", the same value as max.
		assertEquals("700", ((List<Object>) ((Map<String, Object>) y.get("labels")).get("labels")).get(7));
		assertEquals("[http://localhost/chart/line2]", chart.get("links").toString());
	}
}
