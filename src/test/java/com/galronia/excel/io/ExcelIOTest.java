/*
 * Drives the Excel reader and writer end to end, on the sample goods sheet and on a sheet built in
 * memory, and also checks the HTML export. readConfig supplies callbacks that record what they see
 * into heard, so tests can assert on both the parsed Goods and the callback trace. read installs
 * the POI-backed API before every read. That matters because the API sits in a static builder
 * shared by all tests, and toHtmlWithoutApi clears it for a while before restoring it.
 */
package com.galronia.excel.io;

import static org.junit.Assert.*;

import com.galronia.excel.callback.ObjcetCreater;
import com.galronia.excel.demo.Goods;
import com.galronia.excel.demo.GoodsType;
import com.galronia.excel.demo.User;
import com.galronia.excel.io.API.POIExcelIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExcelIOTest {
	private static final File DIR = new File("target/test-work/excel");

	/**
	 * Trace of callback calls, in the forms "attr:<name>", "<header>=<value>@<object present>" and
	 * "error:<value>"; JUnit builds a new test instance per method, so each test starts with an
	 * empty list.
	 */
	private final List<String> heard = new ArrayList<String>();

	/** 与Demo相同的配置: 类型和用户都取单元格的值, 是/否 转为布尔值 */
	private ReadExcelConfig<Goods> readConfig() {
		// Each type cell becomes a GoodsType named after the cell text, but the value "x" returns
		// null, which readRules expects to leave the goods' type null; objectCreateSuccess appends
		// "!", so a cell "零食" reads back as "零食!".
		ObjcetCreater<GoodsType> types = new ObjcetCreater<GoodsType>(GoodsType.class) {
			public GoodsType excelValue2Object(String attrName, Object val, GoodsType nowObj) {
				heard.add("attr:" + attrName);
				if ("x".equals(val))
					return null;
				nowObj.setName((String) val);
				return nowObj;
			}

			public void objectCreateSuccess(GoodsType val) {
				val.setName(val.getName() + "!");
			}
		};
		ObjcetCreater<User> users = new ObjcetCreater<User>(User.class) {
			public User excelValue2Object(String attrName, Object val, User nowObj) {
				nowObj.setName((String) val);
				return nowObj;
			}

			public void objectCreateSuccess(User val) {
			}
		};
		// headerNotFound records columns with no matching field, e.g. the 备注 column of the last
		// goods gives "备注=山东烟台@true"; exception records the raw text that failed to convert and
		// returns null, and readRules expects the price to stay 0 for "abc".
		ReadExcelConfig<Goods> config = new ReadExcelConfig<Goods>(types, users) {
			public void headerNotFound(String header, Object val, Goods nowObj) {
				heard.add(header + "=" + val + "@" + (nowObj != null));
			}

			public Object exception(String value, Throwable e) {
				heard.add("error:" + value);
				return null;
			}
		};
		// Cell texts 是/否 on isValid become booleans here, and the write config maps them back, so
		// validity survives the round trip.
		config.changeValue("isValid", "是", true);
		config.changeValue("isValid", "否", false);
		return config;
	}

	private List<Goods> read(File file) throws Exception {
		// Reinstalled on every read because the shared API may have been set to null by another
		// test.
		ExcelIOBuilder.initApi(new POIExcelIO());
		FileInputStream in = new FileInputStream(file);
		// The finally block closes the input stream even when the read throws.
		try {
			return ExcelIO.read(in, Goods.class, readConfig());
		} finally {
			in.close();
		}
	}

	@Test
	public void demoReadWriteAndReadBack() throws Exception {
		List<Goods> goods = read(new File("excel/goods.xls"));
		assertEquals(12, goods.size());
		Goods last = goods.get(11);
		assertEquals("G012", last.getId());
		assertEquals("6901234500127", last.getBarcode());
		assertEquals(15.0, last.getPrice(), 0);
		assertEquals("零食!", last.getType().getName());
		assertFalse(last.isValid());
		assertTrue(goods.get(0).isValid());
		assertTrue(heard.contains("备注=山东烟台@true"));
		assertTrue(heard.contains("attr:name"));

		// Goods i gets exactly i % 3 users, so user counts cycle 0, 1, 2 and the number of rows
		// per goods varies.
		for (int i = 0; i < goods.size(); i++) {
			List<User> users = new ArrayList<User>();
			for (int j = 0; j < i % 3; j++) {
				User user = new User();
				user.setName("u" + i + "_" + j);
				users.add(user);
			}
			goods.get(i).setUsers(users);
		}
		WriteExcelConfig config = new WriteExcelConfig();
		// The header and read-back checks expect five columns and a null id, so the 编号 and 条码
		// columns are left out of the output.
		config.setFilter("编号", "条码");
		// As the asserts show, the arguments are start row, start column, then rows and columns
		// added beyond the start: (0,0,1,0) spans A1:A2 and (0,4,6,2) spans rows 0–6 and columns
		// 4–6, i.e. E1:G7.
		config.addMerge(0, 0, 1, 0);
		config.addMerge(0, 4, 6, 2);
		config.changeValue("isValid", true, "是");
		config.changeValue("isValid", false, "否");
		DIR.mkdirs();
		File out = new File(DIR, "test.xls");
		FileOutputStream os = new FileOutputStream(out);
		ExcelIO.write(os, goods, config);
		os.close();

		// Reopens the written file with POI directly, so the layout is checked apart from the
		// library's own reader.
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(out)).getSheetAt(0);
		HSSFRow header = sheet.getRow(0);
		// getLastCellNum is one past the last index, so 5 means columns 0 to 4.
		assertEquals(5, header.getLastCellNum());
		assertEquals("名称", header.getCell(0).getStringCellValue());
		assertEquals("类型", header.getCell(2).getStringCellValue());
		assertEquals("用户", header.getCell(4).getStringCellValue());
		assertEquals("A1:A2", sheet.getMergedRegion(0).formatAsString());
		assertEquals("E1:G7", sheet.getMergedRegion(1).formatAsString());
		assertEquals("是", sheet.getRow(1).getCell(3).getStringCellValue());
		// 苹果 0个用户占1行, 香蕉 1个用户占1行, 牛奶 2个用户占2行 ...
		assertEquals("u2_1", sheet.getRow(4).getCell(4).getStringCellValue());
		// A continuation row leaves the goods' own columns blank.
		assertEquals("", sheet.getRow(4).getCell(0).getStringCellValue());
		// Every three goods take 1 + 1 + 2 = 4 rows, so 12 goods fill rows 1 to 16 below the
		// header row 0.
		assertEquals(4 * 4, sheet.getLastRowNum());

		// Reading back folds the blank-led continuation rows into the previous goods' users, so
		// each count comes out again as i % 3; a goods without users may have a null list.
		List<Goods> back = read(out);
		assertEquals(12, back.size());
		for (int i = 0; i < back.size(); i++) {
			Goods g = back.get(i);
			assertEquals(goods.get(i).getName(), g.getName());
			assertEquals(goods.get(i).isValid(), g.isValid());
			assertEquals(goods.get(i).getPrice(), g.getPrice(), 0);
			assertNull(g.getId());
			assertEquals(i % 3, g.getUsers() == null ? 0 : g.getUsers().size());
		}
		assertEquals("u11_1", back.get(11).getUsers().get(1).getName());
	}

	@Test
	public void readRules() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		// Row 1 is complete and adds an unknown column, row 2 has only a user, row 3 is all empty
		// strings, and row 4 is a second goods; two goods are expected.
		String[][] rows = { { "名称", "价格", "类型", "是否有效", "用户", "未知" },
				{ "A", "abc", "x", "是", "u1", "z" },
				{ null, null, null, null, "u2", null },
				{ "", "", "", "", "", "" },
				{ "B", null, "t", "否", null, null } };
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// A null entry leaves the cell absent rather than empty, so the missing cells of
				// row 2 differ from the empty-string cells of row 3.
				if (rows[r][c] != null)
					row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		// rows[4][1] is null, so no cell exists yet; this adds a numeric price for B.
		sheet.getRow(4).createCell(1).setCellValue(2.5);
		DIR.mkdirs();
		File file = new File(DIR, "rules.xls");
		FileOutputStream os = new FileOutputStream(file);
		wb.write(os);
		os.close();

		List<Goods> goods = read(file);
		assertEquals(2, goods.size());
		Goods a = goods.get(0);
		assertEquals("A", a.getName());
		assertTrue(a.isValid());
		assertEquals(0, a.getPrice(), 0);
		assertNull(a.getType());
		// The user-only row 2 is merged into A as its second user, and the empty row 3 produces no
		// goods.
		assertEquals(2, a.getUsers().size());
		assertEquals("u2", a.getUsers().get(1).getName());
		Goods b = goods.get(1);
		assertEquals(2.5, b.getPrice(), 0);
		assertEquals("t!", b.getType().getName());
		assertFalse(b.isValid());
		// B has no user cell, so its list stays null rather than empty.
		assertNull(b.getUsers());
		assertTrue(heard.contains("error:abc"));
		assertTrue(heard.contains("未知=z@true"));
	}

	@Test
	public void toHtmlWithoutApi() throws Exception {
		// Saves the shared API, clears it so toHTML is shown to work without it, and restores it
		// in finally so later tests keep their reader.
		ExcelApi api = ExcelIOBuilder.getApi();
		ExcelIOBuilder.initApi(null);
		try {
			DIR.mkdirs();
			File html = new File(DIR, "goods.html");
			ExcelIO.toHTML("excel/goods.xls", html.getPath());
			String text = new String(Files.readAllBytes(html.toPath()), "UTF-8");
			assertTrue(text.contains("<table"));
			assertTrue(text.contains("是否有效"));
			assertTrue(text.contains("巧克力"));
		} finally {
			ExcelIOBuilder.initApi(api);
		}
	}
}
